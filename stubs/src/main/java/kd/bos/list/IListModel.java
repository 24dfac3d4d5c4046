// Stand-in for the platform's IListModel: the model of a list form (the entity its rows come from).
package kd.bos.list;

public interface IListModel {

    String getEntityId();
}
