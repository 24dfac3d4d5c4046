package kd.fi.er.business.dao;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 贴士 数据访问 接口
 * 
 */
public interface ITipsDao extends IErDao {
	/**
	 * 创建 贴士
	 * 
	 * @param billPk
	 *            单据主键
	 * @param tripEntryPk
	 *            差旅分录 主键
	 * @param city
	 *            贴士的 城市
	 * @param createDate
	 *            贴士的 创建日期
	 * @param endDate
	 *            贴士的 弃用日期
	 * @param weatherCache
	 *            天气信息缓存单行数据
	 */
	DynamicObject createNewTips(Object billPk, Object tripEntryPk, String city, Date createDate, Date endDate,
			DynamicObject weatherCache);

	/**
	 * 通过 单据主键 删除 贴士
	 * 
	 * @param billPk
	 *            单据主键
	 */
	int deleteTips(Object billPk);

	/**
	 * 通过 申请单分录主键 查询 贴士数据
	 *
	 * @param tripEntryPks
	 *            申请单分录主键
	 */
	DynamicObject[] queryTips(List tripEntryPks);

	/**
	 * 通过 最新天气信息缓存 更新 贴士信息
	 * 
	 * @param tipsDataAreas
	 *            要更新的 贴士数据
	 * @param weatherCacheDataAreas
	 *            天气信息缓存的最新数据
	 */
	void updateTripTipsByWeatherCache(DynamicObject[] tipsDataAreas, DynamicObject[] weatherCacheDataAreas);
}
