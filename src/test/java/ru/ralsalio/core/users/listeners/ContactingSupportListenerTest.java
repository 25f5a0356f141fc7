/*
 * Drives the support-request queues end to end over RabbitMQ against the real database. A user
 * opens and extends a request, an employee is assigned and asks a question, and the test checks
 * the replies, the stored statuses, the notifications and every listing queue. A second test calls
 * the scheduled status check directly, with requests created just over and just under 72 hours
 * earlier. Repositories set up data and check the effects; the service is called directly only for
 * the job that has no queue.
 */
package ru.ralsalio.core.users.listeners;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.ralsalio.core.users.domain.ContactingSupport;
import ru.ralsalio.core.users.domain.User;
import ru.ralsalio.core.users.repository.ContactingSupportRepository;
import ru.ralsalio.core.users.repository.NotificationRepository;
import ru.ralsalio.core.users.repository.UserRepository;
import ru.ralsalio.core.users.service.ContactingSupportService;

class ContactingSupportListenerTest extends ListenerTestBase {

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private NotificationRepository notificationRepository;

    @Autowired
    private ContactingSupportRepository contactingSupportRepository;

    @Autowired
    private ContactingSupportService contactingSupportService;

    @Test
    void userOpensRequestEmployeeTakesItAndAsks() {
        // The requester gets a middle name, so the full-name fields can be compared later; the
        // employee has none.
        int userId = newUser("Иванов");
        int employeeId = userRepository.save(User.builder().lastName("Сидоров").firstName("Иван").build()).getId();

        // The message has no request id, so the service opens a new request and returns the saved
        // message with both ids.
        JsonNode first = call("contacting-support.sendContactingSupportMessageUser", userMessage(userId, null, "Не могу войти"));
        int requestId = first.get("contactingSupportId").asInt();
        assertThat(first.get("id").isInt()).isTrue();
        assertThat(call("contacting-support.sendContactingSupportMessageUser", userMessage(userId, requestId, "Совсем"))
                .get("contactingSupportId").asInt()).isEqualTo(requestId);
        // A user other than the owner who posts into the request is refused with the same
        // not-found error.
        assertThat(errorOf(call("contacting-support.sendContactingSupportMessageUser", userMessage(employeeId, requestId, "Чужое"))))
                .isEqualTo("Обращение в поддержку не найдено");
        // The negated id is used as an id with no request behind it.
        assertThat(errorOf(call("contacting-support.getAllMessagesByContactingSupport", -requestId)))
                .isEqualTo("Обращение в поддержку не найдено");

        // A second request holding only the user's own message can still be deleted, unlike the
        // request staff work on below.
        int droppedId = call("contacting-support.sendContactingSupportMessageUser", userMessage(userId, null, "Уже не надо"))
                .get("contactingSupportId").asInt();
        assertThat(call("contacting-support.deleteContactingSupportMessage", droppedId).asBoolean()).isTrue();
        assertThat(errorOf(call("contacting-support.getContactingSupportById", Map.of("contactingSupportId", droppedId))))
                .isEqualTo("Обращение не найдено");

        assertThat(call("contacting-support.setWorkingUser", Map.of("workingUserId", employeeId, "contactingSupportId", requestId))
                .asBoolean()).isTrue();
        // With question true, the request must end up in status 3 and the requester must get the
        // notification that an answer is awaited.
        Map<String, Object> question = Map.of("userId", employeeId, "question", true,
                "contactingSupportMessage", Map.of("contactingSupportId", requestId, "userId", employeeId, "message", "Какой браузер?"));
        assertThat(call("contacting-support.sendContactingSupportMessageAdmin", question).asBoolean()).isTrue();
        assertThat(call("contacting-support.getContactingSupportById", Map.of("contactingSupportId", requestId))
                .get("status").asInt()).isEqualTo(3);
        assertThat(notificationRepository.findByUserId(userId)).extracting("comment")
                .contains("По вашему обращению в поддержку задан вопрос, ожидается ваш ответ");
        // containsExactly shows the assignment produced exactly one notification for the employee,
        // and the admin message produced none.
        assertThat(notificationRepository.findByUserId(employeeId)).extracting("comment")
                .containsExactly("Вам назначено обращение в поддержку");

        // Each listing, under every status and workingUserId combination shown, must contain the
        // request exactly once; status 0 and workingUserId -1 return it just as the exact values 3
        // and the employee id do.
        for (JsonNode list : new JsonNode[]{
                call("contacting-support.getAllContactingSupport", Map.of()),
                call("contacting-support.getContactingSupportByStatus", Map.of("status", 0, "workingUserId", -1)),
                call("contacting-support.getContactingSupportByStatus", Map.of("status", 3, "workingUserId", -1)),
                call("contacting-support.getContactingSupportByStatus", Map.of("status", 0, "workingUserId", employeeId)),
                call("contacting-support.getContactingSupportByStatus", Map.of("status", 3, "workingUserId", employeeId)),
                call("contacting-support.getContactingSupportByWorkingUserId", Map.of("userId", employeeId))}) {
            // Each full name is the last, first and middle name joined by spaces; here the
            // employee's "Сидоров Иван" is followed by "Иванов Иван Иванович".
            assertThat(list.findParents("id")).filteredOn(request -> request.get("id").asInt() == requestId)
                    .singleElement().extracting(request -> request.get("workingUserFio").asText() + request.get("userFio").asText())
                    .isEqualTo("Сидоров Иван Иванов Иван Иванович");
        }
        // Status 2 matches nothing, because the request is still in status 3.
        assertThat(call("contacting-support.getContactingSupportByStatus", Map.of("status", 2, "workingUserId", employeeId))).isEmpty();
        assertThat(call("contacting-support.getContactingSupportByUserId", Map.of("userId", userId)).findValuesAsText("id"))
                .containsExactly(String.valueOf(requestId));
        assertThat(call("contacting-support.getAllMessagesByContactingSupport", requestId).findValuesAsText("message"))
                .containsExactlyInAnyOrder("Не могу войти", "Совсем", "Какой браузер?");
        // The first-messages listing holds only the opening message of each request.
        assertThat(call("contacting-support.getAllFirstMessagesByContactingSupport", Map.of()).findParents("contactingSupportId"))
                .filteredOn(message -> message.get("contactingSupportId").asInt() == requestId)
                .singleElement().extracting(message -> message.get("message").asText()).isEqualTo("Не могу войти");

        // Once staff have asked a question, the requester can no longer delete the request.
        assertThat(errorOf(call("contacting-support.deleteContactingSupportMessage", requestId)))
                .isEqualTo("Обращение в поддержку уже рассмотрено администрацией");
        assertThat(call("contacting-support.setContactingSupportStatus", Map.of("contactingSupportId", requestId, "status", 2))
                .asBoolean()).isTrue();
        // Reads the row back to confirm the status change was stored, not just acknowledged.
        assertThat(contactingSupportRepository.findById(requestId).orElseThrow().getStatus()).isEqualTo(2);
    }

    @Test
    void nightlyJobClosesOnlyRequestsWaitingLongerThanTheLimit() {
        int userId = newUser("Петров");
        // Requests in status 3 created 73 and 71 hours ago sit on either side of the limit, and
        // only the older one must move to status 4.
        int oldId = contactingSupportRepository.save(new ContactingSupport(null, null, userId, 3, ZonedDateTime.now().minusHours(73))).getId();
        int newId = contactingSupportRepository.save(new ContactingSupport(null, null, userId, 3, ZonedDateTime.now().minusHours(71))).getId();

        contactingSupportService.checkWaitingStatus();

        assertThat(contactingSupportRepository.findById(oldId).orElseThrow().getStatus()).isEqualTo(4);
        assertThat(contactingSupportRepository.findById(newId).orElseThrow().getStatus()).isEqualTo(3);
    }

    private int newUser(String lastName) {
        return userRepository.save(User.builder().lastName(lastName).firstName("Иван").middleName("Иванович").build()).getId();
    }

    private static Map<String, Object> userMessage(int userId, Integer requestId, String text) {
        // A HashMap is used because Map.of rejects null values, and contactingSupportId is null
        // when a new request is opened.
        Map<String, Object> message = new HashMap<>(Map.of("userId", userId, "message", text, "createdTime", Instant.now().toString()));
        message.put("contactingSupportId", requestId);
        // Wraps the message in the parameter shape the listener expects, with the sender's id at
        // both levels.
        return Map.of("userId", userId, "contactingSupportMessage", message);
    }
}
