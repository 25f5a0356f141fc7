/*
 * Shared base for the integration tests. It boots the full application, sends its mail to an
 * in-process GreenMail SMTP server on port 3025, and calls queues through RabbitTemplate with
 * untyped JSON. call waits for the reply and parses it as a tree, and errorOf extracts the message
 * from an error reply.
 */
package ru.ralsalio.core.users.listeners;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import lombok.SneakyThrows;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import ru.ralsalio.common.helpers.JsonUtils;

/**
 * Запускает сервис против настоящих PostgreSQL и RabbitMQ, с GreenMail в роли SMTP-сервера,
 * и вызывает его очереди так, как это делает клиент на другом языке: JSON без заголовка типа
 */
@SpringBootTest(properties = "spring.mail.port=3025")
abstract class ListenerTestBase {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    static final ObjectMapper MAPPER = JsonUtils.generateDefaultMapper();

    @Autowired
    RabbitTemplate rabbitTemplate;

    @SneakyThrows
    static Message json(Object body) {
        MessageProperties properties = new MessageProperties();
        // Only the content type is set, with no type id header, so the service must convert the
        // body using the listener's parameter type.
        properties.setContentType(MessageProperties.CONTENT_TYPE_JSON);
        return new Message(MAPPER.writeValueAsBytes(body), properties);
    }

    @SneakyThrows
    JsonNode call(String queue, Object body) {
        // An empty exchange name means the default exchange, which routes by queue name; a null
        // reply means the call timed out.
        Message reply = rabbitTemplate.sendAndReceive("", queue, json(body));
        assertThat(reply).as("reply of %s", queue).isNotNull();
        return MAPPER.readTree(reply.getBody());
    }

    /** Сообщение исключения из ответа "$Exception$..." */
    @SneakyThrows
    String errorOf(JsonNode reply) {
        assertThat(reply.asText()).startsWith("$Exception$");
        // An error reply arrives as a JSON string whose text is the marker followed by the
        // serialized exception data.
        return MAPPER.readTree(reply.asText().substring("$Exception$".length())).get("message").asText();
    }
}
