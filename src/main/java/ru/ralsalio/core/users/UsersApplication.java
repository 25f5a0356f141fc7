/*
 * Starts the Spring Boot application, whose component scan covers the listeners, services and
 * entities under this package.
 */
package ru.ralsalio.core.users;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/** Сервис пользователей, уведомлений и обращений в поддержку */
@SpringBootApplication
public class UsersApplication {

    public static void main(String[] args) {
        SpringApplication.run(UsersApplication.class, args);
    }
}
