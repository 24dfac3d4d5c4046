// Stand-in for the platform's TXHandle: a transaction scope over the one in-memory database; it records whether it
// was marked for rollback, and on closing undoes the database changes made within it if it was (a scope inside
// another is a savepoint of the outer one's transaction).
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

import kd.bos.db.H2;

public class TXHandle implements AutoCloseable {

    private boolean rollback;
    private final Connection connection = H2.connection();
    private final boolean outermost;
    private final Savepoint savepoint;

    public TXHandle() {
        try {
            outermost = connection.getAutoCommit();
            connection.setAutoCommit(false);
            savepoint = connection.setSavepoint();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        try {
            if (connection.isClosed()) {
                return;
            }
            if (rollback) {
                connection.rollback(savepoint);
            }
            if (outermost) {
                connection.commit();
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
