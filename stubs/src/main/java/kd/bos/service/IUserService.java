// Stand-in for the platform's IUserService: the user service of a view (the signed-in user's).
package kd.bos.service;

public interface IUserService {
}
