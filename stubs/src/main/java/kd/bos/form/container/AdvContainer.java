// Stand-in for the platform's AdvContainer: a collapsible (advanced) panel.
package kd.bos.form.container;

public class AdvContainer extends Container {
}
