// Stand-in for the platform's PieSeries: a pie series of a chart (its named values and radius).
package kd.bos.form.chart;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class PieSeries {

    private final String name;
    private final Map<String, BigDecimal> data = new LinkedHashMap<>();
    private String innerRadius;
    private String outerRadius;

    public PieSeries(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addData(String itemName, BigDecimal value) {
        data.put(itemName, value);
    }

    public Map<String, BigDecimal> getData() {
        return data;
    }

    public void setRadius(String innerRadius, String outerRadius) {
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
    }

    public String getInnerRadius() {
        return innerRadius;
    }

    public String getOuterRadius() {
        return outerRadius;
    }
}
