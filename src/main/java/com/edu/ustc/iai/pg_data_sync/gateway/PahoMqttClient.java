/*
 * Starts one asynchronous MQTT connect per instance, signing in with the strings AiotMqttOption
 * derives from the product key, device name and secret. The connect outcome is only logged, so
 * publishMessage checks the live connection on every call. If signing returned null, no client is
 * created and every publish returns at once.
 */
package com.edu.ustc.iai.pg_data_sync.gateway;

import android.content.Context;
import android.util.Log;

import com.edu.ustc.iai.pg_data_sync.util.AiotMqttOption;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The gateway's MQTT link: one connection, signed as the gateway device, opened when it is made.
 * Messages go to /<product key>/<device name>/user/update while it is connected and are dropped
 * while it is not.
 */
public class PahoMqttClient {

    private static final String TAG = "PahoMqttClient";
    /**
     * Read once when the class loads, from the system property mqtt.host, falling back to the
     * built-in default when unset.
     */
    private static final String host = System.getProperty("mqtt.host", "ssl://mqtt.iot.example:1883");

    private final String topic;
    private MqttAndroidClient client;

    public PahoMqttClient(Context context, String productKey, String deviceName, String deviceSecret) {
        // Set before the signing check, so it holds even when no client is made; e.g. product key
        // PK and device name DTU01 give /PK/DTU01/user/update.
        topic = "/" + productKey + "/" + deviceName + "/user/update";
        AiotMqttOption option = new AiotMqttOption().getMqttOption(productKey, deviceName, deviceSecret);
        // Null means a blank argument or a signing error; client then stays null, which
        // publishMessage treats like a lost connection.
        if (option == null) {
            return;
        }
        MqttConnectOptions connectOptions = new MqttConnectOptions();
        connectOptions.setUserName(option.getUsername());
        connectOptions.setPassword(option.getPassword().toCharArray());
        client = new MqttAndroidClient(context, host, option.getClientId());
        try {
            // connect returns before the handshake finishes; the listener only writes to the log.
            client.connect(connectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, "connected to " + host);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "connect failed: " + exception);
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void publishMessage(String payload) {
        if (client == null || !client.isConnected()) {
            return;
        }
        try {
            MqttMessage message = new MqttMessage(payload.getBytes());
            // QoS 0 is at most once with no broker acknowledgement, so publish does not wait for
            // delivery.
            message.setQos(0);
            client.publish(topic, message);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
