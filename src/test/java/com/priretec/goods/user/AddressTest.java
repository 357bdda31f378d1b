/*
 * Exercises the delivery address screens. addresses() opens the Mine tab (index 4), clicks the
 * address tool and returns the AddressActivity it starts. mine() reads the user's addresses back
 * from the backend's ReceiverFilter, so each UI step is checked against stored data. One test adds
 * an address through the area dialog, makes it the default, edits it and deletes it; the other
 * checks the form's validation and the area fill from the device location.
 */
package com.priretec.goods.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.order.OrderTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses from the Mine tab's 收货地址 tool. */
public class AddressTest extends OrderTestCase {

    private AddressActivity addresses() throws Exception {
        MainActivity main = mainTab(4);
        click(main, "收货地址");
        return next(main, AddressActivity.class);
    }

    private JSONArray mine() throws Exception {
        // First page of up to 50 with no filter; the default address is listed first, as the index
        // checks after setting a default show.
        return page("ReceiverFilter", 0, 50, null).getJSONArray("DATA");
    }

    /** Picks the area row with this name in the area dialog's current level. */
    private static void pickArea(Dialog dialog, String name) throws InterruptedException {
        ListView areas = dialog.findViewById(R.id.area_list_view);
        for (int i = 0; i < areas.getAdapter().getCount(); i++) {
            // A fresh cell is built for each adapter position instead of reading laid-out
            // children, so rows outside the visible area still match.
            View cell = areas.getAdapter().getView(i, null, areas);
            if (((TextView) cell.findViewById(R.id.area_cell_name)).getText().toString().equals(name)) {
                // The item click passes a null view with the position as both position and id;
                // settle lets the next level load before the next pick.
                areas.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no area " + name);
    }

    /** The row of the address list showing this name, laid out. */
    private static View row(AddressActivity list, String name) {
        View v = shown(layout(list), name);
        // Climbs from the text to the ListView's direct child, the row whose buttons the test then
        // clicks.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void addSetDefaultEditAndDelete() throws Exception {
        login("13800000001");
        AddressActivity list = addresses();
        assertNotNull(shown(layout(list), "张小棉"));

        click(list, "添加地址");
        ((EditText) list.findViewById(R.id.edit_address_name)).setText("王小二");
        // The new form starts with the logged-in account's number in the phone field.
        assertEquals("13800000001", ((EditText) list.findViewById(R.id.edit_address_phone)).getText().toString());
        click(list, "选择地区");
        Dialog area = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The last shown dialog that holds an area list is taken as the area dialog.
            area = d.findViewById(R.id.area_list_view) != null ? d : area;
        }
        pickArea(area, "广东省");
        pickArea(area, "深圳市");
        // another province: the county header no longer offers 深圳市's counties
        area.findViewById(R.id.area_provence).performClick();
        pickArea(area, "上海市");
        area.findViewById(R.id.area_county).performClick();
        // After going back to a new province, the city is picked again before its counties are
        // listed.
        pickArea(area, "上海市");
        pickArea(area, "浦东新区");
        assertEquals("上海市 上海市 浦东新区", ((TextView) list.findViewById(R.id.text_select_area)).getText().toString());
        ((EditText) list.findViewById(R.id.edit_address_detail)).setText("世纪大道100号");
        click(list, "保存");
        // Index 1: the new address is listed after the existing default until it is made the
        // default.
        JSONObject added = mine().getJSONObject(1);
        assertEquals("王小二", added.getString("NAME"));
        assertEquals("浦东新区", added.getString("COUNTY"));
        assertNotNull(shown(layout(list), "王小二"));

        row(list, "王小二").findViewById(R.id.address_cell_default).performClick();
        settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Once made the default, the new address moves to index 0.
        assertEquals("王小二", mine().getJSONObject(0).getString("NAME"));

        row(list, "王小二").findViewById(R.id.address_cell_edit).performClick();
        NewAddressActivity edit = next(list, NewAddressActivity.class);
        assertEquals("上海市 上海市 浦东新区", ((TextView) edit.findViewById(R.id.new_address_area)).getText().toString());
        ((EditText) edit.findViewById(R.id.new_address_detail)).setText("世纪大道200号");
        edit.findViewById(R.id.new_address_add).performClick();
        settle();
        assertEquals("地址上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("世纪大道200号", mine().getJSONObject(0).getString("ADDRESS"));
        // Editing updates the address in place, so the count stays at two.
        assertEquals(2, mine().length());

        row(list, "王小二").findViewById(R.id.address_cell_delete).performClick();
        // Deleting asks for confirmation before the backend removes the address.
        confirm();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mine().length());
        assertEquals("张小棉", mine().getJSONObject(0).getString("NAME"));
    }

    @Test
    public void newAddressFormChecksItsFieldsAndFillsTheAreaFromTheLocation() throws Exception {
        login("13800000002");
        // With the permission granted, an enabled GPS provider and a last known position, the
        // locate button has a position to search near.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.46);
        here.setLatitude(39.91);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AddressActivity list = addresses();
        click(list, "添加地址");

        // The checks run in order (receiver, phone, area), and each failure leaves the stored
        // count at 1.
        click(list, "保存");
        assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
        ((EditText) list.findViewById(R.id.edit_address_name)).setText("赵六");
        ((EditText) list.findViewById(R.id.edit_address_phone)).setText("1380000");
        click(list, "保存");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) list.findViewById(R.id.edit_address_phone)).setText("13900001111");
        click(list, "保存");
        assertEquals("请选择所在区域", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mine().length());

        click(list, "定位");
        android.support.v7.widget.RecyclerView near = list.findViewById(R.id.recyclerview);
        layout(list);
        // The search near the position lists five places.
        assertEquals(5, near.getAdapter().getItemCount());
        // Choosing the first place fills both the area line and the detail field.
        near.getChildAt(0).performClick();
        settle();
        assertEquals("北京市 北京市 朝阳区", ((TextView) list.findViewById(R.id.text_select_area)).getText().toString());
        assertEquals("国贸商城", ((EditText) list.findViewById(R.id.edit_address_detail)).getText().toString());
        click(list, "保存");
        JSONObject added = mine().getJSONObject(1);
        assertEquals("赵六", added.getString("NAME"));
        assertEquals("朝阳区", added.getString("COUNTY"));
        assertEquals("国贸商城", added.getString("ADDRESS"));
    }
}
