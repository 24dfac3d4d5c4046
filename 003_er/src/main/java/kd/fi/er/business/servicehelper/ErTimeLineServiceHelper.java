/*
 * Builds timeline data for one user. Each trip request bill of that user in one of four status
 * codes becomes an entry, newest start date first. An entry holds the destination city, start
 * time, slogan, poem and image URLs. The city's row in er_timelinedata supplies the slogan and
 * image path, while the poem is drawn at random from all non-blank poems in the same table. The
 * result map holds the entry list under data and the bill count under cityCount.
 */
package kd.fi.er.business.servicehelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;

public class ErTimeLineServiceHelper {
    private static Log logger = LogFactory.getLog(ErTimeLineServiceHelper.class);

    public static Map getTimeLineInfo(Map<String,Object> paramMap) throws Exception {
        ArrayList<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
        Map<String,Object> resultMap = new HashMap<String,Object>();
        // The user id arrives as the name parameter; a missing value throws NullPointerException
        // and a non-numeric one NumberFormatException.
        Long userID=Long.valueOf(paramMap.get("name").toString());
        IErDao erDao=ErDaoFactory.getInstance("er_tripreqbill");
        QFilter[] qFilters= {new QFilter("applier_Id", "=", userID),new QFilter("billstatus", "in", new String[]{"E","F","G","I"})};
        DynamicObject[] dynamicObjects = erDao.query(qFilters,"rstartdate desc");
        // All timeline rows are loaded once with an empty filter array to build the poem pool
        // shared by every entry.
        DynamicObject[] poemsDo= BusinessDataServiceHelper.load("er_timelinedata", "poem", new QFilter[]{});
        List<String> poems=new ArrayList<String>();
        int len = poemsDo.length;
        for(int i=0;i<len;i++) {
            String poem = poemsDo[i].getLocaleString("poem").getLocaleValue();
            // Null and empty poems are dropped so they can never be picked.
            if(poem!=null && !poem.equals("")){
                poems.add(poem);
            }
        }
        int poemLength=poems.size();
        Random rdm=new SecureRandom();
        // Each bill triggers its own er_timelinedata load by city, so the number of queries grows
        // with the number of trips.
        for (int i = 0; i<dynamicObjects.length; i++) {
            DynamicObject dynamicObject = dynamicObjects[i];
            String cityName=dynamicObject.get("rto").toString();
            Map<String,Object> singleCity=new HashMap<String,Object>();
            Object rstartdate = dynamicObject.get("rstartdate");
            // Only the first 19 characters of the start date's string form are kept; a shorter
            // string throws StringIndexOutOfBoundsException.
            if(rstartdate!=null)
            {
                singleCity.put("date", rstartdate.toString().substring(0,19));
            }
            QFilter filter=new QFilter("city","=",cityName);
            DynamicObject[] datas= BusinessDataServiceHelper.load("er_timelinedata", "url,slogon", new QFilter[]{filter});
            // A city without a timeline row gets the built-in slogan, poem and default images.
            if(datas.length ==0)
            {
                singleCity.put("slogon", ResManager.loadKDString("只看风景，不问脚下","ErTimeLineServiceHelper_0", "fi-er-business"));
                singleCity.put("poem", ResManager.loadKDString("春风十里-不如有你","ErTimeLineServiceHelper_1", "fi-er-business"));
                singleCity.put("city", UrlService.getImageFullUrl("/private/timeline/city/default.jpg") );
                singleCity.put("cityBg", UrlService.getImageFullUrl("/private/timeline/bgimg/default.png"));
            }
            else{
                singleCity.put("slogon", datas[0].getLocaleString("slogon").getLocaleValue());
                // 没有配置诗句时使用默认诗句
                singleCity.put("poem", poemLength > 0 ? poems.get(rdm.nextInt(poemLength))
                        : ResManager.loadKDString("春风十里-不如有你","ErTimeLineServiceHelper_1", "fi-er-business"));
                singleCity.put("city", UrlService.getImageFullUrl("/private/timeline/"+datas[0].getString("url")) );
                // replaceAll swaps every "city" in the stored path for "bgimg", so a url of
                // city/a.jpg gives bgimg/a.jpg as background; a path without "city" reuses the
                // city image.
                singleCity.put("cityBg", UrlService.getImageFullUrl("/private/timeline/"+datas[0].getString("url").replaceAll("city", "bgimg")));
            }
            singleCity.put("cityName", cityName);
            dataList.add(singleCity);
        }
        resultMap.put("data", dataList);
        // cityCount counts bills, not distinct cities, so a repeated destination is counted each
        // time.
        resultMap.put("cityCount", dynamicObjects.length);
        logger.info("datamap--"+resultMap);
        return resultMap;
    }
}
