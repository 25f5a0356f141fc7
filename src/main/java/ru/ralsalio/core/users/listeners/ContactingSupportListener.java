/*
 * Exposes ContactingSupportService over RabbitMQ as request–reply queues, each declared at
 * startup. Each handler receives its parameter object converted from JSON, delegates to the
 * service and returns the service's result as the reply. Calls that return nothing reply true, so
 * the caller still gets an answer to wait for. Exceptions go to the itRpcErrorHandler bean, which
 * turns a business error into a reply starting with "$Exception$", as the tests show.
 */
package ru.ralsalio.core.users.listeners;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.stereotype.Component;

import ru.ralsalio.core.users.domain.ContactingSupport;
import ru.ralsalio.core.users.domain.ContactingSupportDetails;
import ru.ralsalio.core.users.domain.ContactingSupportMessage;
import ru.ralsalio.core.users.service.ContactingSupportService;

/**
 * Очереди RabbitMQ обращений в поддержку: одна очередь на метод {@link ContactingSupportService}.
 * Методы сервиса без результата отвечают true
 */
@Component
@RequiredArgsConstructor
public class ContactingSupportListener {

    /**
     * Set through the Lombok-generated constructor; every queue below delegates to it.
     */
    private final ContactingSupportService contactingSupportService;

    /**
     * Replies with the stored message; as the tests show, a message without contactingSupportId
     * opens a new request and the reply carries its new id.
     */
    @RabbitListener(queuesToDeclare = @Queue("contacting-support.sendContactingSupportMessageUser"), errorHandler = "itRpcErrorHandler")
    public ContactingSupportMessage sendContactingSupportMessageUser(ContactingSupportService.Params_sendContactingSupportMessage params) {
        return contactingSupportService.sendContactingSupportMessageUser(params);
    }

    /**
     * Replies true once the service call returns without throwing; a thrown error reaches the
     * caller through itRpcErrorHandler instead.
     */
    @RabbitListener(queuesToDeclare = @Queue("contacting-support.sendContactingSupportMessageAdmin"), errorHandler = "itRpcErrorHandler")
    public boolean sendContactingSupportMessageAdmin(ContactingSupportService.Params_sendContactingSupportMessageAdmin params) {
        contactingSupportService.sendContactingSupportMessageAdmin(params);
        return true;
    }

    /**
     * The method takes no parameter, so whatever body arrives is ignored.
     */
    @RabbitListener(queuesToDeclare = @Queue("contacting-support.getAllContactingSupport"), errorHandler = "itRpcErrorHandler")
    public List<ContactingSupportDetails> getAllContactingSupport() {
        return contactingSupportService.getAllContactingSupport();
    }

    /**
     * The body is a Params_status object; the tests send it with a status and a workingUserId,
     * where -1 is one of the values.
     */
    @RabbitListener(queuesToDeclare = @Queue("contacting-support.getContactingSupportByStatus"), errorHandler = "itRpcErrorHandler")
    public List<ContactingSupportDetails> getContactingSupportByStatus(ContactingSupportService.Params_status params) {
        return contactingSupportService.getContactingSupportByStatus(params);
    }

    /**
     * Replies with the request entity itself; the tests show that a deleted request gives the
     * error "Обращение не найдено".
     */
    @RabbitListener(queuesToDeclare = @Queue("contacting-support.getContactingSupportById"), errorHandler = "itRpcErrorHandler")
    public ContactingSupport getContactingSupportById(ContactingSupportService.Params_ContactingSupportId params) {
        return contactingSupportService.getContactingSupportById(params);
    }

    /**
     * Lists the requests opened by the given user; the next queue lists the requests assigned to
     * an employee.
     */
    @RabbitListener(queuesToDeclare = @Queue("contacting-support.getContactingSupportByUserId"), errorHandler = "itRpcErrorHandler")
    public List<ContactingSupport> getContactingSupportByUserId(ContactingSupportService.Params_userId params) {
        return contactingSupportService.getContactingSupportByUserId(params);
    }

    @RabbitListener(queuesToDeclare = @Queue("contacting-support.getContactingSupportByWorkingUserId"), errorHandler = "itRpcErrorHandler")
    public List<ContactingSupportDetails> getContactingSupportByWorkingUserId(ContactingSupportService.Params_userId params) {
        return contactingSupportService.getContactingSupportByWorkingUserId(params);
    }

    /**
     * The body is a bare JSON integer, not an object; the tests show that an id with no request
     * behind it gives a not-found error.
     */
    @RabbitListener(queuesToDeclare = @Queue("contacting-support.getAllMessagesByContactingSupport"), errorHandler = "itRpcErrorHandler")
    public List<ContactingSupportMessage> getAllMessagesByContactingSupport(Integer contactingSupportId) {
        return contactingSupportService.getAllMessagesByContactingSupport(contactingSupportId);
    }

    @RabbitListener(queuesToDeclare = @Queue("contacting-support.getAllFirstMessagesByContactingSupport"), errorHandler = "itRpcErrorHandler")
    public List<ContactingSupportMessage> getAllFirstMessagesByContactingSupport() {
        return contactingSupportService.getAllFirstMessagesByContactingSupport();
    }

    /**
     * Unpacks the parameter object into two ids before calling the service, unlike the queues that
     * pass the whole object.
     */
    @RabbitListener(queuesToDeclare = @Queue("contacting-support.setWorkingUser"), errorHandler = "itRpcErrorHandler")
    public boolean setWorkingUser(ContactingSupportService.Params_setWorkingUser params) {
        contactingSupportService.setWorkingUser(params.getWorkingUserId(), params.getContactingSupportId());
        return true;
    }

    @RabbitListener(queuesToDeclare = @Queue("contacting-support.setContactingSupportStatus"), errorHandler = "itRpcErrorHandler")
    public boolean setContactingSupportStatus(ContactingSupportService.Params_setContactingSupportStatus params) {
        contactingSupportService.setContactingSupportStatus(params.getContactingSupportId(), params.getStatus());
        return true;
    }

    /**
     * Takes a bare request id; the tests show deletion is refused once staff have asked a question
     * on the request.
     */
    @RabbitListener(queuesToDeclare = @Queue("contacting-support.deleteContactingSupportMessage"), errorHandler = "itRpcErrorHandler")
    public boolean deleteContactingSupportMessage(Integer contactingSupportId) {
        contactingSupportService.deleteContactingSupportMessage(contactingSupportId);
        return true;
    }
}
