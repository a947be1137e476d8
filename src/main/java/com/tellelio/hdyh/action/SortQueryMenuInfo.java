/*
 * Builds a three-level menu listing from the database and appends it to a data list in the flow
 * context. execute takes the list name from the action configuration and calls circleQueryMenu,
 * which refills the instance field menuList in depth-first order: each root, then each of its
 * children, each child followed by that child's own children. execute then copies every collected
 * row, column by column, into a new sub map of the target list. menuList is shared instance state
 * that is cleared and refilled on each call, and execute is synchronized so two calls on the same
 * instance cannot interleave the refill and the copy.
 */
package com.tellelio.hdyh.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class SortQueryMenuInfo extends AbstractAction {

    @Autowired
    private JdbcTemplate mainJdbcTempplate;

    private static Logger log = Logger.getLogger(SortQueryMenuInfo.class);

    /**
     * Holds the flattened rows from the last circleQueryMenu run; it is only valid between that
     * refill and the copy loop in execute.
     */
    private List<Map<String, String>> menuList = new ArrayList<>();

    @Override
    public synchronized int execute(BlogicContext context, DataMap confMap) throws BaseException {

        DataMap datamap = (DataMap) context.getDataMap();

        String listName = confMap.getElementValue("listName");

        DataList listTemp = (DataList) datamap.get(listName);

        circleQueryMenu();

        int length = menuList.size();

        // Order example: roots A (serial 1) and B (serial 2), A having children A1 and A2, and A1
        // having child A1a, gives A, A1, A1a, A2, B.
        for (int i = 0; i < length; i++) {
            Map<String, String> mapValue = menuList.get(i);
            DataMap dMap = listTemp.createSubDataMap();

            for (String key : mapValue.keySet()) {

                dMap.put(key, mapValue.get(key));
            }

            listTemp.add(dMap);

        }

        // Always returns 0; no outcome of the query or copy changes the result.
        return 0;
    }

    /**
     * Collects root menus, then their children and grandchildren, in serial order.
     */
    private void circleQueryMenu() {
        // Clearing first keeps rows from an earlier call from being appended to the list again.
        menuList.clear();


        String queryParentSql = "select imir.MIR_ITM_ID,im.MEU_ID,im.MEU_NAME,im.MEU_DESC,im.MEU_PARENT_ID,im.MEU_STT,im.MEU_LEVEL,im.MEU_SERIAL_NO,im.MEU_URL,im.MEU_LOGO from im_menu_item_rel imir inner join im_menu im on im.MEU_ID = imir.MIR_MEU_ID and im.MEU_PARENT_ID is null ORDER BY im.MEU_SERIAL_NO";

        // The inner join keeps only menus with a row in im_menu_item_rel, and a menu with several
        // such rows appears once per row.
        List rowsParent = mainJdbcTempplate.queryForList(queryParentSql);

        Iterator iteratorRoot = rowsParent.iterator();

        while (iteratorRoot.hasNext()) {


            Map menuRoot = (Map) iteratorRoot.next();

            menuList.add(menuRoot);

            // The cast holds only if MEU_ID comes back from the driver as a String.
            String rootId = (String) menuRoot.get("MEU_ID");

            String querySecondarySql = "select imir.MIR_ITM_ID,im.MEU_ID,im.MEU_NAME,im.MEU_DESC,im.MEU_PARENT_ID,im.MEU_STT,im.MEU_LEVEL,im.MEU_SERIAL_NO,im.MEU_URL,im.MEU_LOGO from im_menu im inner join im_menu_item_rel imir on MEU_PARENT_ID=? and imir.MIR_MEU_ID=im.MEU_ID ORDER BY MEU_SERIAL_NO";

            List rowsSecondary = mainJdbcTempplate.queryForList(querySecondarySql, rootId);

            Iterator iteratorSecondary = rowsSecondary.iterator();


            while (iteratorSecondary.hasNext()) {

                Map menuSecondary = (Map) iteratorSecondary.next();

                menuList.add(menuSecondary);

                String threeId = (String) menuSecondary.get("MEU_ID");

                String queryThreeSql = "select imir.MIR_ITM_ID,im.MEU_ID,im.MEU_NAME,im.MEU_DESC,im.MEU_PARENT_ID,im.MEU_STT,im.MEU_LEVEL,im.MEU_SERIAL_NO,im.MEU_URL,im.MEU_LOGO from im_menu im inner join im_menu_item_rel imir on MEU_PARENT_ID=? and imir.MIR_MEU_ID=im.MEU_ID ORDER BY MEU_SERIAL_NO";

                List rowsThree = mainJdbcTempplate.queryForList(queryThreeSql, threeId);

                // Third-level rows are added as they are, without a further query, so menus below
                // the third level are never read.
                menuList.addAll(rowsThree);

            }

        }

    }
}
