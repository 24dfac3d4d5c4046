/*
 * Picks a display unit (none, k, w or m) from the middle magnitude of a set of numbers, then
 * formats values in that unit. The public getUnit sorts a copy of the input and hands its middle
 * element to the private threshold lookup. The two formatValue methods divide by the chosen unit's
 * divisor and round to one decimal; the second also wraps the result in a sign prefix and the unit
 * letter.
 */
package kd.fi.er.formplugin.report.mb.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import kd.bos.dataentity.Tuple;

public class MBReportUtil {

    /**
     * For an even length the upper middle element is used; for example, four values take index 2
     * after sorting. The caller's array is not reordered because only the copy is sorted.
     */
    public static Tuple<BigDecimal,String> getUnit(BigDecimal[] values){
        BigDecimal[] copyOf = Arrays.copyOf(values, values.length);
        Arrays.sort(copyOf);
        BigDecimal bigDecimal = copyOf[copyOf.length/2];
        return getUnit(bigDecimal);
    }

    public static BigDecimal formatValue(BigDecimal value, Tuple<BigDecimal, String> autoUnit) {
        BigDecimal result = null;
        if (BigDecimal.ZERO.compareTo(autoUnit.item1)==0) {
            return value;
        }
        // With a non-zero unit the value is divided and rounded half up to one decimal, so 12345
        // in the w unit becomes 1.2. The zero unit returns the value unchanged and unrounded.
        result = value.divide(autoUnit.item1).setScale(1, RoundingMode.HALF_UP);
        return result;
    }

    public static String formatValue(BigDecimal value, Tuple<BigDecimal, String> autoUnit,String sign) {
        BigDecimal result = null;
        if (BigDecimal.ZERO.compareTo(autoUnit.item1)==0) {
            result= value;
        }else{
            result=    value.divide(autoUnit.item1).setScale(1, RoundingMode.HALF_UP);
        }

        StringBuilder sb=new StringBuilder();
        // A sign "-" with 1234567 in the m unit gives "-1.2m"; with the zero unit the suffix is
        // empty.
        sb.append(sign)
                .append(result.toPlainString())
                .append(autoUnit.item2);

        return sb.toString();
    }

    private static Tuple<BigDecimal,String> getUnit(BigDecimal num){
        Tuple<BigDecimal,String> zeroUnit = Tuple.create(BigDecimal.ZERO,"");
        Tuple<BigDecimal,String> kUnit = Tuple.create(new BigDecimal("1000"),"k");
        Tuple<BigDecimal,String> wUnit = Tuple.create(new BigDecimal("10000"),"w");
        Tuple<BigDecimal,String> mUnit = Tuple.create(new BigDecimal("1000000"),"m");
        Tuple<BigDecimal,String>[] units = new Tuple[]{zeroUnit,kUnit,wUnit,mUnit};
        if(num==null){
            num=BigDecimal.ZERO;
        }
        num = num.abs();
        for (int i = 0; i < units.length; i++) {
            // A unit is chosen when the absolute value does not exceed the next unit's divisor. So
            // 1000 or less gives no unit, 5000 gives k, 250000 gives w, and anything above 1000000
            // gives m.
            if(i+1>=units.length || num.compareTo(units[i+1].item1)<=0){
                return units[i];
            }
        }
        return kUnit;
    }



}
