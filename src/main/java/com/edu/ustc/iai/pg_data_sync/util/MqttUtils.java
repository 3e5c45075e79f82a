package com.edu.ustc.iai.pg_data_sync.util;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttUtils {
    private static final String PRODUCTKEY = "YOUR_PRODUCT_KEY";
    private static final String host = System.getProperty("mqtt.host", "ssl://mqtt.iot.example:1883");
    /**
     * Holds one client per deviceName, stored only after a successful connect. The map is written
     * from connect callbacks as well as by callers.
     */
    private static Map<String, MqttAndroidClient> clientMap = new ConcurrentHashMap<>();

    public static void publishMessage(String payload, Context context, String deviceName, String deviceSecret) {
        try {
            // For example, deviceName d1 gives /<product key>/d1/user/data/sport.
            String PUB_TOPIC = "/" + PRODUCTKEY + "/" + deviceName + "/user/data/sport";
            MqttAndroidClient client = clientMap.get(deviceName);
            // A cached client is reused only while it is connected. Otherwise it is released, and a
            // new client is created and connected.
            if (client != null) {
                if (client.isConnected()) {
                    doPublish(payload, context, client, PUB_TOPIC, deviceName, deviceSecret);
                    return;
                }
                if (clientMap.remove(deviceName, client)) {
                    release(client, true);
                }
            }
            AiotMqttOption aiotMqttOption = new AiotMqttOption().getMqttOption(PRODUCTKEY, deviceName, deviceSecret);
            // Without connection options the payload is dropped silently.
            if (aiotMqttOption == null) {
                return;
            }
            String clientId = aiotMqttOption.getClientId();
            String userName = aiotMqttOption.getUsername();
            String passWord = aiotMqttOption.getPassword();

            // MQTT 连接设置
            MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            // 设置连接的用户名
            mqttConnectOptions.setUserName(userName);
            // 设置连接的密码
            mqttConnectOptions.setPassword(passWord.toCharArray());
            // 创建客户端连接
            MqttAndroidClient mqttAndroidClient = new MqttAndroidClient(context, host, clientId);
            // These callbacks do nothing. A lost connection shows up only as isConnected() being
            // false on the next publish.
            mqttAndroidClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {

                }//丢失连接时调用

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }//发布完成时调用

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                }//到达消息时调用
            });
            try {
                // connect is asynchronous, and the publish happens in onSuccess. Two calls for one
                // device before a connect finishes each open a client: the first to succeed stays
                // cached and publishes for the other, which is released. Clients with the same
                // client id share one connection in the service, which then stays open.
                mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        MqttAndroidClient cached = clientMap.putIfAbsent(deviceName, mqttAndroidClient);
                        if (cached != null && cached != mqttAndroidClient) {
                            release(mqttAndroidClient, !cached.getClientId().equals(clientId));
                            doPublish(payload, context, cached, PUB_TOPIC, deviceName, deviceSecret);
                            return;
                        }
                        doPublish(payload, context, mqttAndroidClient, PUB_TOPIC, deviceName, deviceSecret);
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        throwable.printStackTrace();
                        release(mqttAndroidClient, true);
                    }
                });
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void doPublish(final String payload, final Context context, final MqttAndroidClient client, final String topic, final String deviceName,
                                  final String deviceSecret) {
        // Falls back to publishMessage, which reconnects and then publishes again.
        if (!client.isConnected()) {
            System.out.println("do not connect, topic: " + topic);
            publishMessage(payload, context, deviceName, deviceSecret);
            return;
        }
        MqttMessage message = new MqttMessage();
        message.setPayload(payload.getBytes());
        // QoS 0 means at most once, with no acknowledgement from the broker.
        message.setQos(0);
        try {
            client.publish(topic, message, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    System.out.println("send msg fail, topic" + topic);
                    // Retried only once the connection is lost, through a new connection. A publish
                    // refused on a live connection is not repeated.
                    if (!client.isConnected()) {
                        doPublish(payload, context, client, topic, deviceName, deviceSecret);
                    }
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives up a client that is no longer used: closes and disconnects its connection in the
     * service when no other client shares it, then unbinds the service and drops its receiver.
     */
    private static void release(MqttAndroidClient client, boolean ownConnection) {
        if (ownConnection) {
            try {
                client.close();
                client.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        client.unregisterResources();
    }
}
