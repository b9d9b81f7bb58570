/*
 * Feeds a ViewPager with one page per Bluetooth device, kept in an in-memory list that starts
 * empty. addDevice admits a device only when its name ends with the last two characters of its
 * address, compared case-insensitively, and no listed device equals it or shares its address or
 * name. instantiateItem inflates a page showing the device name at a position and adds it to the
 * container, and destroyItem removes that page again. getDevice and addDevice synchronize on the
 * adapter, while clear and getCount do not.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.util.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DevicePagerAdapter extends PagerAdapter {

    /**
     * Devices in insertion order; a page's position is its index in this list.
     */
    private List<BluetoothDevice> devices;
    private LayoutInflater inflater;

    public DevicePagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        devices = new ArrayList<>();
    }

    /**
     * Throws IndexOutOfBoundsException when index is outside 0 to size minus one.
     */
    synchronized public BluetoothDevice getDevice(int index) {
        return devices.get(index);
    }

    public void clear() {
        devices.clear();
    }

    /**
     * 向适配器中添加设备，名字为空、名字与地址不匹配或已经存在时不做处理。
     *
     * @return true 添加成功，false 未添加
     */
    synchronized public boolean addDevice(BluetoothDevice device) {
        String name = device.getName();
        if (name != null) {
            String address = device.getAddress();
            if (address != null && address.length() >= 2) {
                // The tag is the last two characters of the upper-cased address. For example,
                // address 12:34:56:78:9A:BC gives "BC", so a device named "dev_bc" passes because
                // the name is upper-cased too.
                String addressTag = address.toUpperCase().substring(address.length() - 2, address.length());
                String upperName = name.toUpperCase();
                boolean matches = upperName.endsWith(addressTag); //只有在名字和地址的末尾标识刚好一致的情况下才进行添加
                if (!matches) {
                    AppLogger.debug("DevicePagerAdapter", "error !!!the name not match the address");
                    AppLogger.debug("DevicePagerAdapter", "name" + device.getName() + "address:" + address);
                    return false;
                }
                // Any hit ends the scan with false: an equal device, the same address, or the same
                // name. Two devices with different addresses still cannot share a name.
                for (BluetoothDevice dev : devices) {
                    if (dev.equals(device)) {
                        return false;
                    } else if (dev.getAddress().equals(address)) {
                        return false;
                    } else if (name.equals(dev.getName())) {
                        AppLogger.debug("DevicePagerAdapter", "failed to get name" + device.getName() + "add:" + address);
                        return false;
                    }
                }
                AppLogger.debug("DevicePagerAdapter", "addDevice:" + "name:" + device.getName() + "address" + address);
                devices.add(device);
                return true;
            } else {

                // An address that is null or shorter than two characters cannot supply the
                // two-character tag, so it is rejected.
                return false;
            }
        } else {

            return false;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.device_slide_page_item, container, false);
        TextView deviceNameView = v.findViewById(R.id.deviceName);
        // position comes from the pager and must be below getCount; the name is read again from
        // the device rather than cached at add time.
        String deviceName = getDevice(position).getName();
        AppLogger.debug("DevicePagerAdapter", "instantiateItem " + position + "deviceName" + deviceName + devices.size());
        deviceNameView.setText(deviceName);
        ImageView imageView = v.findViewById(R.id.chargeIcon);
        imageView.setImageResource(R.drawable.f3_updating);
        // The inflated view is both added to the container and returned as the page key, which is
        // why isViewFromObject compares by identity and destroyItem casts the key back to View.
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }
}
