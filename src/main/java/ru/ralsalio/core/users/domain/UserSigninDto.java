package ru.ralsalio.core.users.domain;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

import ru.ralsalio.common.helpers.StringUtils;

/** Данные профиля пользователя для регистрации и редактирования */
@Data
@NoArgsConstructor
public class UserSigninDto {
    private Integer id;
    private String userName;
    private String lastName;
    private String firstName;
    private String middleName;
    private String email;
    private String phone;
    private Map<String, Object> extraInfo;
    private String password;
    private Integer[] roles;

    /** Нужно ли проверять код подтверждения e-mail */
    private Boolean shouldValidateEmailCode;

    /** Код подтверждения, полученный пользователем по e-mail */
    private String emailValidationCode;

    /** Соль сессии, с которой строится код подтверждения */
    private String emailValidationSessionSalt;

    /**
     * Убирает лишние пробелы; e-mail приводится к нижнему регистру и без пробелов
     */
    public void prettify() {
        userName = StringUtils.prettify(userName);
        lastName = StringUtils.prettify(lastName);
        firstName = StringUtils.prettify(firstName);
        middleName = StringUtils.prettify(middleName);
        phone = StringUtils.prettify(phone);
        emailValidationCode = StringUtils.prettify(emailValidationCode);
        email = StringUtils.prettify(email);
        if (email != null) {
            email = email.replaceAll(" ", "").toLowerCase();
        }
    }
}
