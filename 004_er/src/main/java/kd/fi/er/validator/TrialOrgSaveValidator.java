/*
 * Keeps each function bound to a single setting style on save, checking both the batch being saved
 * and the stored er_trialorg records. A map shared across the loop remembers the style of the
 * first record seen for each function, and later records with another style get a conflict
 * message. Each record is then compared with one stored record of the same function but a
 * different id. A differing style produces a message naming that record's organisation and both
 * styles.
 */
package kd.fi.er.validator;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 同一功能的设置方式冲突校验
 */
public class TrialOrgSaveValidator extends AbstractValidator {
	
	@Override
	public void validate() {
		
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		
		Map functionStyleMap = new HashMap();
		
		for(ExtendedDataEntity dataEntity : dataEntities){
			
			DynamicObject data = dataEntity.getDataEntity();
			
			Object function = data.getString("function");
			String trialstyle = data.getString("trialstyle");
			//校验提单参数是否一致
			if(function != null && trialstyle != null){
				// The first record of a function is never flagged by this batch check; only later
				// ones whose style differs, compared case-sensitively, are.
				if(!functionStyleMap.containsKey(function)){
					functionStyleMap.put(function, trialstyle);
				} else {
					Object lastTrialstyle = functionStyleMap.get(function);
					if(!lastTrialstyle.equals(trialstyle)){
						
						//设置方式多值属性
						ComboProp trialstyleCombo = (ComboProp) data.getDynamicObjectType().getProperty("trialstyle");
						// The message shows the combo item of the current record's style, followed
						// by the conflict text.
						addErrorMessage(dataEntity, String.format("%1$s%2$s", trialstyleCombo.getItemByName(trialstyle), ResManager.loadKDString("，导入设置方式冲突!",
								"TrialOrgSaveValidator_0", "fi-er-opplugin", new Object[] {})));
						
					}
				}
			}
			
			//校验数据库
			if(function != null && trialstyle != null){
				
				QFilter qA = new QFilter("function", "=", function);
				
				// Excluding the record itself keeps a re-saved record from conflicting with its
				// own stored copy.
				qA.and("id", "!=", data.getPkValue());
				
				QFilter[] qFilters   = new QFilter[] { qA };
				
				DynamicObject trial = BusinessDataServiceHelper.loadSingleFromCache("er_trialorg",
						"function, trialstyle, entryentity.trialorg", qFilters);
				
				if(trial != null){
					String dbTrialStyle = trial.getString("trialstyle");
					
					// This comparison ignores case, unlike the batch check above.
					if(!trialstyle.equalsIgnoreCase(dbTrialStyle)){
						
						DynamicObjectCollection trialEntry = trial.getDynamicObjectCollection("entryentity");
						// The message names the organisation on the stored record's first entry
						// row.
						String trialorgName = trialEntry.get(0).getDynamicObject("trialorg").getString("name");
						
						//行政功能多值
						ComboProp functionCombo = (ComboProp) data.getDynamicObjectType().getProperty("function");
						//设置方式多值属性
						ComboProp trialstyleCombo = (ComboProp) data.getDynamicObjectType().getProperty("trialstyle");
							
						addErrorMessage(dataEntity,  String.format("%1$s%2$s%3$s%4$s%5$s%6$s%7$s%8$s",
								functionCombo.getItemByName(function.toString()), ResManager.loadKDString("已在",
										"TrialOrgSaveValidator_1", "fi-er-opplugin", new Object[] {}),
								trialorgName, ResManager.loadKDString("设置为", "TrialOrgSaveValidator_2",
										"fi-er-opplugin", new Object[] {}),
								trialstyleCombo.getItemByName(dbTrialStyle), ResManager.loadKDString("，当前设置为",
										"TrialOrgSaveValidator_3", "fi-er-opplugin", new Object[] {}),
								trialstyleCombo.getItemByName(trialstyle), ResManager.loadKDString("，设置方式冲突。",
										"TrialOrgSaveValidator_4", "fi-er-opplugin", new Object[] {})));
					}
				} 
			}
		}
		
	}
}
