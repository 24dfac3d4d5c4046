/*
 * Holds the state one report build shares: its table definitions, its parameters and the form
 * view. Each is set and read through plain accessors. Nothing is initialised, so a getter returns
 * null until its setter has run. Subclasses add report-specific settings.
 */
package kd.fi.er.business.reportmb.context;

import java.util.List;

import kd.bos.form.IFormView;
import kd.fi.er.business.reportmb.core.ParameterDTO;
import kd.fi.er.business.reportmb.core.TableDO;

public abstract class AbstractReportContext {

    private List<TableDO> tables;
    private ParameterDTO  paramDTO;
    private IFormView     view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public ParameterDTO getParamDTO() {
        return paramDTO;
    }

    public void setParamDTO(ParameterDTO paramDTO) {
        this.paramDTO = paramDTO;
    }

    public List<TableDO> getTables() {
        return tables;
    }

    public void setTables(List<TableDO> tables) {
        this.tables = tables;
    }

}
