/*
 * Tests the RPC error handler from RabbitmqConfiguration without a Spring context or a broker. A
 * DocumentException must become a text reply that carries its violations, while timeouts and lost
 * database connections must be rethrown.
 */
package ru.ralsalio.core.users;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.hibernate.exception.JDBCConnectionException;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.listener.api.RabbitListenerErrorHandler;
import org.springframework.amqp.rabbit.support.ListenerExecutionFailedException;

import ru.ralsalio.common.validation.DocumentException;
import ru.ralsalio.common.validation.RuleViolationData;

class RabbitmqConfigurationTest {

    /**
     * Creates the configuration directly and calls its bean method, so no container is needed.
     */
    private final RabbitListenerErrorHandler handler = new RabbitmqConfiguration().itRpcErrorHandler();

    /**
     * The message content does not matter here; it only fills the handler's message arguments.
     */
    private final Message amqpMessage = new Message(new byte[0], new MessageProperties());

    @Test
    void documentExceptionRepliesWithItsViolations() throws Exception {
        var failure = new DocumentException("Документ не сохранен", List.of(new RuleViolationData("field.required", "email")));

        // The failure is wrapped in ListenerExecutionFailedException, the form in which the
        // listener container hands errors to the handler.
        Object reply = handler.handleError(amqpMessage, null, null, new ListenerExecutionFailedException("failed", failure, amqpMessage));

        // The reply gives the exception's simple class name and serializes the violations list as
        // the data field.
        assertThat(reply).isEqualTo("$Exception${\"exceptionClass\":\"DocumentException\",\"message\":\"Документ не сохранен\","
                + "\"data\":[{\"messageKey\":\"field.required\",\"messageValues\":[\"email\"]}]}");
    }

    @Test
    void timeoutsAndLostDatabaseConnectionsAreThrownOn() {
        // The timeout is nested inside a RuntimeException, so the handler must look deeper than
        // the direct cause.
        for (Exception cause : new Exception[]{new RuntimeException(new TimeoutException("slow")),
                new JDBCConnectionException("down", new SQLException())}) {
            var failure = new ListenerExecutionFailedException("failed", cause, amqpMessage);
            // isSameAs checks that the wrapper itself is rethrown, not its cause and not a new
            // exception.
            assertThatThrownBy(() -> handler.handleError(amqpMessage, null, null, failure)).isSameAs(failure);
        }
    }
}
