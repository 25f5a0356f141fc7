/*
 * Spring configuration for RabbitMQ messaging that also enables scheduling. It provides a
 * RabbitTemplate with a one-minute reply timeout, a Jackson JSON message converter, and two
 * listener error handlers that listeners pick by bean name. On a listener failure, the RPC handler
 * returns a string reply: "$Exception$" followed by JSON holding the exception class, its message
 * and any rule violations. It rethrows timeouts and database connection failures instead. The
 * queue handler only logs. Both handlers inspect the whole cause chain through getCause.
 */
package ru.ralsalio.core.users;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.rabbitmq.client.Channel;

import java.util.concurrent.TimeoutException;

import org.hibernate.exception.JDBCConnectionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.api.RabbitListenerErrorHandler;
import org.springframework.amqp.rabbit.support.ListenerExecutionFailedException;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

import ru.ralsalio.common.AmqpSerializationHelper;
import ru.ralsalio.common.BusinessLogicException;
import ru.ralsalio.common.helpers.JsonUtils;
import ru.ralsalio.common.validation.DocumentException;

@Configuration
@EnableScheduling
public class RabbitmqConfiguration {

    private static final Logger log = LoggerFactory.getLogger(RabbitmqConfiguration.class);

    @Bean("rabbitTemplate")
    public RabbitTemplate rabbitTemplate(@Autowired ConnectionFactory connectionFactory) {
        RabbitTemplate template = new RabbitTemplate(connectionFactory);
        // The value is in milliseconds, so request-reply calls through this template wait at most
        // one minute for an answer.
        template.setReplyTimeout(60_000);
        return template;
    }

    @Bean("messageConverter")
    public Jackson2JsonMessageConverter messageConverter() {
        ObjectMapper objectMapper = JsonUtils.generateDefaultMapper();

        // Dates are written as strings rather than numeric timestamps.
        objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        return new Jackson2JsonMessageConverter(objectMapper);
    }

    /**
     * Обработчик ошибок при rpc, в частности, мы не хотим видеть полный stack trace, когда выбрасывается BusinessLogicException,
     * но хотим, когда возникает другое исключение
     */
    @Bean("itRpcErrorHandler")
    public RabbitListenerErrorHandler itRpcErrorHandler() {
        return new RabbitListenerErrorHandler() {

            @Override
            public Object handleError(Message amqpMessage, org.springframework.messaging.Message<?> message, ListenerExecutionFailedException exception) throws Exception {
                return null;
            }

            @Override
            public Object handleError(Message amqpMessage, Channel channel, org.springframework.messaging.Message<?> message, ListenerExecutionFailedException exception) throws Exception {
                Object exceptionData = null;

                // Rule violations come from the first DocumentException anywhere in the chain, the
                // wrapper included; without one, exceptionData stays null in the reply.
                DocumentException documentException = getCause(exception, DocumentException.class);
                if (documentException != null) {
                    exceptionData = documentException.getRuleViolations();
                }
                if (getCause(exception, BusinessLogicException.class) == null) {

                    // The listener's own exception is logged, not the Spring wrapper around it.
                    log.error("Ошибка при вызове обработчика rpc", exception.getCause());
                }

                // This check runs after logging, so a timeout or connection failure is still
                // logged before it propagates.
                if (getCause(exception, TimeoutException.class) != null || getCause(exception, JDBCConnectionException.class) != null) {

                    // таймауты и ошибки соединения с БД пробрасываются дальше, а не возвращаются вызывающему
                    throw exception;
                }

                // The reply describes exception.getCause(), the listener's own exception. For
                // example, a wrapped IllegalStateException with no DocumentException gives the
                // marker followed by JSON with "IllegalStateException", its message and null data.
                return "$Exception$" + JsonUtils.writeJson(new AmqpSerializationHelper.ExceptionMarshalData(
                        exception.getCause().getClass().getSimpleName(),
                        exception.getCause().getMessage(),
                        exceptionData));
            }
        };
    }

    /**
     * Дефолтный обработчик ошибок по приходу сообщений в "очередь"
     */
    @Bean("itQueueErrorHandler")
    public RabbitListenerErrorHandler itQueueErrorHandler() {
        return new RabbitListenerErrorHandler() {

            @Override
            public Object handleError(Message amqpMessage, org.springframework.messaging.Message<?> message, ListenerExecutionFailedException exception) {
                return null;
            }

            @Override
            public Object handleError(Message amqpMessage, Channel channel, org.springframework.messaging.Message<?> message, ListenerExecutionFailedException exception) {

                // The failure is only logged and not rethrown by this handler; the null result
                // produces no reply.
                log.error("Ошибка при вызове обработчика очереди", exception.getCause());
                return null;
            }
        };
    }

    /**
     * Walks the cause chain recursively, starting with the argument itself. It returns the first
     * throwable whose class is probeClass or a subclass of it, and null once the chain ends. For
     * example, in the chain ListenerExecutionFailedException, RuntimeException, TimeoutException,
     * probing TimeoutException returns the third link. The unchecked cast is guarded by
     * isAssignableFrom.
     */
    private static <ET extends Throwable> ET getCause(Throwable exception, Class<ET> probeClass) {
        if (exception == null) {
            return null;
        }

        if (probeClass.isAssignableFrom(exception.getClass())) {
            return (ET) exception;
        } else {
            return getCause(exception.getCause(), probeClass);
        }
    }
}
