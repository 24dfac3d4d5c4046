// Stands in for the travel suppliers' servers (ctrip, didi, travelno1, zte) on the outside server: their orders,
// settlements, users, departments, approvals, invoices and images come from the input's "outside".
package kd.bos.launcher;

final class TripSuppliers {

    private TripSuppliers() {
    }

    /** Registers the suppliers' paths on the outside server. */
    static void register() {
    }
}
