// Stand-in for the platform's IBillPlugin: a bill plug-in's events.
package kd.bos.bill;

public interface IBillPlugin {
}
