/*
 * Test helper that subscribes its own MQTT client, under a random id, to one topic on a broker on
 * this machine. It appends each payload as a string to messages. The list is copy-on-write because
 * the client's thread adds while the test thread reads.
 */
package com.edu.ustc.iai.pg_data_sync;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Reads back from the local mosquitto what the app published on a topic. */
final class Broker implements AutoCloseable {

    final List<String> messages = new CopyOnWriteArrayList<>();
    private final MqttClient client;

    Broker(String topic) throws MqttException {
        client = new MqttClient("tcp://127.0.0.1:1883", "test-" + UUID.randomUUID(), new MemoryPersistence());
        client.connect();
        client.subscribe(topic, (t, message) -> messages.add(new String(message.getPayload())));
    }

    @Override
    public void close() throws MqttException {
        client.disconnect();
        client.close();
    }
}
