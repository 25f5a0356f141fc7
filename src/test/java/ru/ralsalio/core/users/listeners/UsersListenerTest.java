/*
 * Drives the users endpoints end to end through the inherited `call` helper, passing map payloads
 * and reading JSON replies, with `errorOf` extracting the error text for the failure cases. Each
 * test registers a fresh address, then runs a fixed sequence where later steps depend on earlier
 * ones: sign-up, login, edit and roles in the first test; mailed restore link and password swap in
 * the second. Mail bodies are read back from the GreenMail inbox.
 */
package ru.ralsalio.core.users.listeners;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.mail.internet.MimeMessage;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.ralsalio.core.users.repository.NotificationRepository;

class UsersListenerTest extends ListenerTestBase {

    @Autowired
    private NotificationRepository notificationRepository;

    @Test
    void signUpWithMailedCodeLogInAndChangeProfileAndRoles() {
        // The nanoTime suffix makes the address unique, so the duplicate check below fires only on
        // this test's own second signin.
        String email = "ivan" + System.nanoTime() + "@example.com";
        // The padded upper-case address must come back trimmed and lower-cased: the check against
        // `email` below relies on this.
        Map<String, Object> profile = profile(" " + email.toUpperCase() + " ");

        assertThat(errorOf(call("users.sendValidationEmail", Map.of("email", " "))))
                .isEqualTo("Не указан e-mail для подтверждения");
        assertThat(call("users.sendValidationEmail", profile).asBoolean()).isTrue();
        // Without DOTALL, `.*: ` strips text up to the last ": " on each line, so a body such as
        // "Код: AB12" leaves "AB12".
        String code = lastMailText().replaceAll(".*: ", "").trim();

        profile.put("emailValidationCode", "WRONG123");
        assertThat(errorOf(call("users.signin", profile))).isEqualTo("Некорректный код подтверждения");
        profile.put("emailValidationCode", code);
        assertThat(call("users.signin", profile).asBoolean()).isTrue();
        // Reusing the now-accepted profile must be refused as a duplicate.
        assertThat(errorOf(call("users.signin", profile))).startsWith("Указанный e-mail уже зарегистрирован");

        JsonNode user = call("users.validateCredentials", Map.of("userName", email, "userPassword", "secret"));
        int userId = user.get("id").asInt();
        assertThat(user.get("email").asText()).isEqualTo(email);
        // Exactly one notification row is expected for the new user after sign-up.
        assertThat(notificationRepository.findByUserId(userId)).hasSize(1);
        assertThat(errorOf(call("users.validateCredentials", Map.of("userName", email, "userPassword", "wrong"))))
                .isEqualTo("Неверное имя пользователя или пароль");

        Map<String, Object> changed = profile(email);
        changed.put("lastName", "Петров");
        changed.put("shouldValidateEmailCode", false);
        // This sends back the password value returned by login; the later login with "secret"
        // shows that storing it keeps the old credentials.
        changed.put("password", user.get("password").asText());
        assertThat(errorOf(call("users.store", changed))).isEqualTo("Не указан ид профиля пользователя для редактирования");
        changed.put("id", userId);
        assertThat(call("users.store", changed).asBoolean()).isTrue();
        assertThat(call("users.getUser", Map.of("userId", userId)).get("lastName").asText()).isEqualTo("Петров");
        // Storing again without any password must also keep "secret" working, as the login check
        // right after proves.
        changed.remove("password");
        assertThat(call("users.store", changed).asBoolean()).isTrue();
        assertThat(call("users.validateCredentials", Map.of("userName", email, "userPassword", "secret")).get("id").asInt())
                .isEqualTo(userId);

        // The user starts with roles 1 and 2 from `profile`; `updateRoles` replaces them, leaving
        // only [3].
        assertThat(MAPPER.convertValue(call("users.getRoles", userId), Integer[].class)).containsExactlyInAnyOrder(1, 2);
        assertThat(call("users.updateRoles", Map.of("userId", userId, "roles", List.of(3))).asBoolean()).isTrue();
        assertThat(call("users.getRoles", userId).toString()).isEqualTo("[3]");
        assertThat(call("users.getAllUsers", Map.of()).findValuesAsText("email")).contains(email);
    }

    @Test
    void restorePasswordThroughMailedLink() {
        String email = "olga" + System.nanoTime() + "@example.com";
        Map<String, Object> profile = profile(email);
        profile.put("shouldValidateEmailCode", false);
        // Validation is turned off, so no code is needed; the reply is not checked.
        call("users.signin", profile);

        assertThat(errorOf(call("users.sendRestorePasswordEmail", Map.of("email", "nobody-" + email))))
                .isEqualTo("Пользователь с e-mail 'nobody-" + email + "' не найден.");
        assertThat(call("users.sendRestorePasswordEmail", Map.of("email", email)).asBoolean()).isTrue();
        // With (?s) the leading greedy `.*` reaches the last "http" token, and `\S+` ends it at
        // whitespace. The raw query keeps its percent-encoding.
        String query = URI.create(lastMailText().replaceAll("(?s).*(http\\S+).*", "$1")).getRawQuery();
        // This only isolates the value when `code` is the first query parameter; any text before
        // "code=" would stay in the result.
        String restoreCode = URLDecoder.decode(query.replaceAll("code=([^&]*).*", "$1"), StandardCharsets.UTF_8);

        // A Base64 JSON token naming the real address with a made-up digest must be rejected.
        String forged = Base64.getEncoder().encodeToString(
                ("{\"email\":\"" + email + "\",\"digest\":\"AAAA\"}").getBytes(StandardCharsets.UTF_8));
        assertThat(errorOf(call("users.restorePassword", Map.of("restoreCode", forged, "newPassword", "x"))))
                .isEqualTo("Передан некорректный код для восстановления");
        assertThat(call("users.restorePassword", Map.of("email", email, "restoreCode", restoreCode, "newPassword", "fresh"))
                .asBoolean()).isTrue();

        assertThat(call("users.validateCredentials", Map.of("userName", email, "userPassword", "fresh")).get("email").asText())
                .isEqualTo(email);
        // After the restore, the old password must fail.
        assertThat(errorOf(call("users.validateCredentials", Map.of("userName", email, "userPassword", "secret"))))
                .isEqualTo("Неверное имя пользователя или пароль");
    }

    /**
     * Returns a mutable HashMap because the tests add, override and remove keys on it.
     */
    private static Map<String, Object> profile(String email) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("lastName", "Иванов");
        profile.put("firstName", "Иван");
        profile.put("middleName", "Иванович");
        profile.put("email", email);
        profile.put("password", "secret");
        profile.put("roles", List.of(1, 2));
        profile.put("shouldValidateEmailCode", true);
        profile.put("emailValidationSessionSalt", "session-1");
        return profile;
    }

    /**
     * `getContent` throws checked exceptions; the cast assumes a single plain-text body, and the
     * newest message is taken.
     */
    @SneakyThrows
    private static String lastMailText() {
        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertThat(messages).isNotEmpty();
        return (String) messages[messages.length - 1].getContent();
    }
}
