/*
 * Exposes UsersService over RabbitMQ as request–reply queues, one declared per service call,
 * covering registration, credential checks, profile edits, password recovery and roles. Each
 * handler receives the JSON body converted to its parameter type and delegates to the service. It
 * replies with the service's result, or with true for calls that return nothing. Exceptions become
 * replies through itRpcErrorHandler.
 */
package ru.ralsalio.core.users.listeners;

import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.stereotype.Component;

import ru.ralsalio.core.users.domain.User;
import ru.ralsalio.core.users.domain.UserSigninDto;
import ru.ralsalio.core.users.service.UsersService;

/**
 * Очереди RabbitMQ сервиса пользователей: одна очередь на метод {@link UsersService}.
 * Методы сервиса без результата отвечают true
 */
@Component
@RequiredArgsConstructor
public class UsersListener {

    private final UsersService usersService;

    @RabbitListener(queuesToDeclare = @Queue("users.getAllUsers"), errorHandler = "itRpcErrorHandler")
    public List<User> getAllUsers() {
        return usersService.getAllUsers();
    }

    /**
     * Takes the same UserSigninDto type as signin and store; the reply only confirms that the call
     * finished without an exception.
     */
    @RabbitListener(queuesToDeclare = @Queue("users.sendValidationEmail"), errorHandler = "itRpcErrorHandler")
    public boolean sendValidationEmail(UserSigninDto userInfo) {
        usersService.sendValidationEmail(userInfo);
        return true;
    }

    @RabbitListener(queuesToDeclare = @Queue("users.signin"), errorHandler = "itRpcErrorHandler")
    public boolean signin(UserSigninDto userSigninDto) {
        usersService.signin(userSigninDto);
        return true;
    }

    /**
     * Replies with a User entity serialized to JSON rather than with true.
     */
    @RabbitListener(queuesToDeclare = @Queue("users.validateCredentials"), errorHandler = "itRpcErrorHandler")
    public User validateCredentials(UsersService.Params_validateCredentials params) {
        return usersService.validateCredentials(params);
    }

    @RabbitListener(queuesToDeclare = @Queue("users.getUser"), errorHandler = "itRpcErrorHandler")
    public User getUser(UsersService.Params_getUser params) {
        return usersService.getUser(params);
    }

    /**
     * Reuses UserSigninDto, so a profile update and a registration share one body shape.
     */
    @RabbitListener(queuesToDeclare = @Queue("users.store"), errorHandler = "itRpcErrorHandler")
    public boolean store(UserSigninDto userSigninDto) {
        usersService.store(userSigninDto);
        return true;
    }

    @RabbitListener(queuesToDeclare = @Queue("users.sendRestorePasswordEmail"), errorHandler = "itRpcErrorHandler")
    public boolean sendRestorePasswordEmail(UsersService.Params_SendRestorePasswordEmail params) {
        usersService.sendRestorePasswordEmail(params);
        return true;
    }

    @RabbitListener(queuesToDeclare = @Queue("users.restorePassword"), errorHandler = "itRpcErrorHandler")
    public boolean restorePassword(UsersService.Params_RestorePassword params) {
        usersService.restorePassword(params);
        return true;
    }

    /**
     * The body is a bare JSON integer user id; the reply is a set, so role ids come back without
     * duplicates and in no guaranteed order.
     */
    @RabbitListener(queuesToDeclare = @Queue("users.getRoles"), errorHandler = "itRpcErrorHandler")
    public Set<Integer> getRoles(Integer userId) {
        return usersService.getRoles(userId);
    }

    /**
     * Replies true once the service accepts the update; getRoles above reads the stored roles
     * back.
     */
    @RabbitListener(queuesToDeclare = @Queue("users.updateRoles"), errorHandler = "itRpcErrorHandler")
    public boolean updateRoles(UsersService.Params_userRoles params) {
        usersService.updateRoles(params);
        return true;
    }
}
