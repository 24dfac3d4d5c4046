// Stand-in for the platform's Chart: a chart control; what it was told to draw stays on it for its callers to read.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Chart extends Control {

    private boolean showTitle;
    private boolean showTooltip;
    private final Map<String, Object> titleProps = new LinkedHashMap<>();
    private final List<PieSeries> series = new ArrayList<>();

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    public boolean isShowTooltip() {
        return showTooltip;
    }

    public void setTitlePropValue(String property, Object value) {
        titleProps.put(property, value);
    }

    public Map<String, Object> getTitleProps() {
        return titleProps;
    }

    public PieSeries createPieSeries(String name) {
        PieSeries pie = new PieSeries(name);
        series.add(pie);
        return pie;
    }

    public List<PieSeries> getSeries() {
        return series;
    }

    public void refresh() {
        if (getView() != null) {
            getView().updateView(getKey());
        }
    }
}
