// Stand-in for the platform's IMobileListView: the view of a list form on a mobile client.
package kd.bos.list;

public interface IMobileListView extends IListView {
}
