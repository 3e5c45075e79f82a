/*
 * Derives the three MQTT sign-in strings for one device and stores them on the instance
 * getMqttOption is called on, returning that same instance. The password is the lowercase hex
 * HMAC-SHA256 of a fixed key/value string, keyed with the device secret. A single timestamp goes
 * into both the signed content and the client id, so the two only match when produced together.
 */
package com.edu.ustc.iai.pg_data_sync.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * The IoT platform's MQTT sign-in for one device: client id, user name and an HMAC-SHA256
 * password keyed with the device secret.
 */
public class AiotMqttOption {

    private String username;
    private String password;
    private String clientId;

    /**
     * @return this option, signed; null when an argument is missing or signing fails
     */
    public AiotMqttOption getMqttOption(String productKey, String deviceName, String deviceSecret) {
        if (StringUtils.isAnyBlank(productKey, deviceName, deviceSecret)) {
            return null;
        }
        try {
            String timestamp = Long.toString(System.currentTimeMillis());
            String id = productKey + "." + deviceName;
            // Keys and values are joined with no separators in the fixed order clientId,
            // deviceName, productKey, timestamp; e.g. key PK, name D1, time T give
            // clientIdPK.D1deviceNameD1productKeyPKtimestampT.
            String content = "clientId" + id + "deviceName" + deviceName + "productKey" + productKey
                    + "timestamp" + timestamp;
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(deviceSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sign = new StringBuilder();
            for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros and prints negative bytes as two digits, so the 32
                // HMAC-SHA256 bytes always give 64 hex characters.
                sign.append(String.format("%02x", b));
            }
            this.username = deviceName + "&" + productKey;
            this.password = sign.toString();
            this.clientId = id + "|timestamp=" + timestamp + ",_v=paho-android-1.0.0,securemode=2,signmethod=hmacsha256|";
            return this;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getClientId() {
        return clientId;
    }
}
