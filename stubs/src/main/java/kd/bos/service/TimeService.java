// Stand-in for the platform's TimeService (kd.bos.service): the server's time service.
package kd.bos.service;

public class TimeService implements ITimeService {
}
