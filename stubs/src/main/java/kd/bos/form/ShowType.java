// Stand-in for the platform's ShowType: where a form is shown.
package kd.bos.form;

public enum ShowType {
    Default, Modal, NonModal, MainNewTabPage, NewTabPage, NewWindow, Floating, InContainer, InCurrentForm,
    ConfirmModal, IFrame
}
