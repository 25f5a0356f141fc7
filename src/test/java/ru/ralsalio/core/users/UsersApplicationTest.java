package ru.ralsalio.core.users;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import ru.ralsalio.core.users.repository.UserSettingsRepository;

@SpringBootTest
class UsersApplicationTest {

    @Autowired
    private UserSettingsRepository userSettingsRepository;

    @Test
    void startsAgainstDatabaseAndBrokerWithMailTemplates() {
        assertThat(userSettingsRepository.findById("EMAIL_CONFIRMATION_TEXT").orElseThrow().getValue())
                .contains("{verificationCode}");
        assertThat(userSettingsRepository.findById("EMAIL_RESTORE_TEXT").orElseThrow().getValue())
                .contains("{restoreUrl}");
    }
}
