// Stand-in for the platform's MobileListView: the mobile list form's view.
package kd.bos.mvc.list;

public class MobileListView extends ListView implements kd.bos.form.IMobileView, kd.bos.list.IMobileListView {
}
