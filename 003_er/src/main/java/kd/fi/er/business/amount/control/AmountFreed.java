/*
 * Sums release percentages that fall due by a given day of the month. Callers add (day, rate)
 * pairs, which a priority queue keeps ordered by day, then ask for the total released up to a day.
 * That query removes the entries it counts, so each entry is counted at most once per instance.
 */
package kd.fi.er.business.amount.control;

import java.util.PriorityQueue;

/**
 * @ClassName : AmountFreed
 * @Description : 金额按月回复可用额度
 */
public class AmountFreed {
    private PriorityQueue<AmountFreedEntry> entries = new PriorityQueue();

    public static AmountFreed buildAmountFreed() {
        return new AmountFreed();
    }

    public void setAmountFreedEntry(int freedDay, int freedRate) {
        AmountFreedEntry amountFreedEntry = new AmountFreedEntry(freedDay, freedRate);
        this.entries.add(amountFreedEntry);
    }

    /**
     * Pops entries from the head while their day is not after the given day, adding their rates,
     * and stops at the first later one. With entries (5,20), (10,30) and (20,50) and day 12 it
     * returns 50 and leaves only (20,50), so a second call with day 12 returns 0.
     */
    public int getHaveFeededAmount(int day) {
        int totalFreedRate = 0;
        while (this.entries.peek() != null) {
            if (day >= this.entries.peek().getFreedDay()) {
                AmountFreedEntry peek = this.entries.remove();
                totalFreedRate += peek.getFreedRate();
            } else {
                break;
            }
        }
        return totalFreedRate;
    }

    private static class AmountFreedEntry implements Comparable<AmountFreedEntry> {
        private Integer freedDay;
        private Integer freedRate;

        public AmountFreedEntry() {
        }

        public AmountFreedEntry(Integer freedDay, Integer freedRate) {
            this.freedDay = freedDay;
            this.freedRate = freedRate;
        }

        public Integer getFreedDay() {
            return this.freedDay;
        }

        public void setFreedDay(Integer freedDay) {
            this.freedDay = freedDay;
        }

        public Integer getFreedRate() {
            return this.freedRate;
        }

        public void setFreedRate(Integer freedRate) {
            this.freedRate = freedRate;
        }

        @Override
        public int compareTo(AmountFreedEntry o) {
            return this.getFreedDay() - o.getFreedDay();
        }
    }

    public static void main(String[] args) {
        AmountFreed amountFreed = buildAmountFreed();
        for (int i = 0; i < 10; i++) {
            amountFreed.setAmountFreedEntry(i, i * 5);
        }

    }
}
