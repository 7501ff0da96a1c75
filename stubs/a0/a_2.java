// Stand-in for the `record` Flutter plugin's DeviceUtils, under the name its callers use: q = listInputDevices, the
// audio input devices as {id, label} maps.
package a0;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a_2 {
    private a_2() {
    }

    public static List<Map<String, Object>> q(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ArrayList<Map<String, Object>> devices = new ArrayList<>();
        for (AudioDeviceInfo device : manager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", String.valueOf(device.getId()));
            map.put("label", String.valueOf(device.getProductName()));
            devices.add(map);
        }
        return devices;
    }
}
