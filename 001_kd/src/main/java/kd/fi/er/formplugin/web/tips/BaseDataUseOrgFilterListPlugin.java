/*
 * Limits the "useorg.id" filter of a list to organizations whose pattern type is "1" or "2". The
 * rule is applied at three points: when the filter column builds its query, when its F7 picker
 * opens, and when the filter container first fills the common filter's combo items. Other fields
 * pass through unchanged.
 */
package kd.fi.er.formplugin.web.tips;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 过滤适用组织可见
 */
public class BaseDataUseOrgFilterListPlugin extends AbstractListPlugin {

	@Override
	public void filterColumnSetFilter(SetFilterEvent event) {
		String fieldName = event.getFieldName();

		switch (fieldName) {
			case "useorg.id":
				// The extra condition is appended to the filter list the event already carries, so
				// it narrows the column's existing query rather than replacing it.
				event.getQFilters().add(new QFilter("orgpattern.patterntype", "in", new String[]{"1", "2"}));
				break;
			default:
				break;
		}
	}

	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		String fieldName = args.getFieldName();
		if (StringUtils.equals(fieldName, "useorg.id")) {
			args.getQfilters().add(new QFilter("orgpattern.patterntype", "in", new String[]{"1", "2"}));
		}
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		List<FilterColumn> filterColumns = args.getCommonFilterColumns();
		filterColumns.forEach(filterColumn -> {
					if (StringUtils.equals(filterColumn.getFieldName(), "useorg.id")) {
						// The same column is cast to both CommonFilterColumn and
						// CommonBaseDataFilterColumn, so the "useorg.id" column must be of a type
						// that satisfies both casts.
						List<ComboItem> comboItems = ((CommonFilterColumn) filterColumn).getComboItems();
						// Each combo value is parsed as a Long, so a non-numeric value throws
						// NumberFormatException.
						Set<Long> orgIDs = ((CommonBaseDataFilterColumn) filterColumn).getComboItems().stream()
								.map(comboItem -> Long.valueOf(comboItem.getValue()))
								.collect(Collectors.toSet());
						QFilter[] qFilters = {
								new QFilter("id", "in", orgIDs),
								new QFilter("orgpattern.patterntype", "in", new String[]{"1", "2"}),
						};
						// Only ids that are both offered in the combo and of an allowed pattern
						// type come back from bos_org.
						DynamicObjectCollection records = QueryServiceHelper.query("bos_org", "id", qFilters);
						// The ids are turned back into strings so they can be compared directly
						// with the combo items' string values.
						Set<String> validateIds =
								records.stream()
										.map(record -> String.valueOf(record.getLong("id")))
										.collect(Collectors.toSet());
						// Combo items whose org did not pass the query are removed, and the
						// trimmed list is written back to the column.
						comboItems.removeIf(comboItem -> !validateIds.contains(comboItem.getValue()));
						((CommonFilterColumn) filterColumn).setComboItems(comboItems);
					}
				}
		);
	}
}
