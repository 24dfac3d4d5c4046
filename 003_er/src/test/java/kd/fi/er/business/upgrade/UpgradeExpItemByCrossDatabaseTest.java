package kd.fi.er.business.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

/**
 * The cross-database move of the expense item tables. The stand-in has one database for every route, so each table
 * the upgrade moves ends at the base class's "not split" log line naming it: the lines tell which tables it moves.
 */
class UpgradeExpItemByCrossDatabaseTest {

    @Test
    void everyExpenseItemTableIsMovedInTurn() {
        List<String> moved = new ArrayList<>();
        // The appender collects the table names from the "not split" lines, in the order they are
        // logged.
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                String message = String.valueOf(event.getMessage());
                if (message.startsWith("未分库无需迁移:")) {
                    // The name is what lies between the prefix and "erbasedata". Any text from
                    // that word on is dropped.
                    moved.add(message.substring("未分库无需迁移:".length()).split("erbasedata")[0]);
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        // The lines are logged by the base class, so the appender goes on its logger, not the
        // subclass's.
        Logger logger = Logger.getLogger(UpgradeByCrossDatabaseService.class);
        logger.addAppender(appender);
        try {
            new UpgradeExpItemByCrossDatabase().excute();
        } finally {
            logger.removeAppender(appender);
        }
        // List equality, so the order of the moves is checked as well as the set of tables.
        assertEquals(List.of("T_ER_EXPENSEITEM", "T_ER_EXPENSEITEM_L", "T_ER_EXPENSEITEMEXC", "T_ER_EXPENSEITEMUSEREG",
                "T_ER_EXPENSEITEMPIC", "T_ER_EXPENSEITEMPIC_L", "T_ER_EXPENSEITEMBILL", "T_ER_EXPENSEITEMBILL_L",
                "T_ER_EXPENSEITEMBILLEXC", "T_ER_EXPENSEITEMBILLUSEREG", "T_ER_BILLTYPE", "T_ER_BILLTYPE_L",
                "T_ER_TAXCLASSCODE", "T_ER_TAXCLASSCODE_L"), moved);
    }
}
