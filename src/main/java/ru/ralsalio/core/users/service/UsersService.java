package ru.ralsalio.core.users.service;

import com.google.common.collect.Sets;

import jakarta.transaction.Transactional;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import ru.ralsalio.common.BusinessLogicException;
import ru.ralsalio.common.helpers.JsonUtils;
import ru.ralsalio.common.helpers.ObjectUtils;
import ru.ralsalio.common.helpers.StringUtils;
import ru.ralsalio.core.users.domain.NotificationType;
import ru.ralsalio.core.users.domain.User;
import ru.ralsalio.core.users.domain.UserSetting;
import ru.ralsalio.core.users.domain.UserSigninDto;
import ru.ralsalio.core.users.mailService.MailService;
import ru.ralsalio.core.users.repository.UserRepository;
import ru.ralsalio.core.users.repository.UserSettingsRepository;

@Service
@Transactional()
@RequiredArgsConstructor
public class UsersService {

    private static final Logger log = LoggerFactory.getLogger(UsersService.class);

    // region Services
    private final UserRepository userRepository;
    private final NotificationsService notificationsService;
    private final MailService mailService;
    private final UserSettingsRepository userSettingsRepository;
    // endregion Services

    // region Properties
    @Value("${application-settings.user-password-salt}")
    private String userPasswordSalt;

    @Value("${application-settings.site-url}")
    private String siteUrl;

    @Value("${application-settings.signin-greetings-text}")
    private String signinGreetingsText;

    @Value("${application-settings.application-name}")
    private String applicationName;
    // endregion Properties

    // region Public methods
    public List<User> getAllUsers() {
        return userRepository.findAll();
    }

    /**
     * Отправляет код валидации e-mail адреса Результат нужно проверить при регистрации пользователя
     *
     * @param userInfo Данные профиля пользователя
     */
    public void sendValidationEmail(UserSigninDto userInfo) {

        prettifyAndValidate(userInfo);

        // e-mail с кодом подтверждения

        // сам код подтверждения, вставляем в текст шаблона
        String mailText = userSettingsRepository.findById("EMAIL_CONFIRMATION_TEXT")
                .orElseThrow().getValue();

        mailText = mailText.replace("{verificationCode}", buildEmailValidationCode(userInfo));

        String mailSubject = userSettingsRepository.findById("EMAIL_CONFIRMATION_SUBJECT")
                .orElseThrow().getValue();

        mailService.sendSimpleMail(applicationName, new String[]{userInfo.getEmail()}, mailSubject, mailText);
    }

    /**
     * Создает и отсылает письмо для восстановления пароля
     *
     * @param params Адрес электронной почты, на который нужно отправить письмо
     */
    @SneakyThrows
    public void sendRestorePasswordEmail(Params_SendRestorePasswordEmail params) {

        String email = ObjectUtils.isNull(StringUtils.prettify(params.getEmail()), "").replaceAll(" ", "").toLowerCase();

        List<User> users = userRepository.findByEmail(email);

        if (users.size() != 1) {
            //  Пользователь с e-mail '{email}' не найден
            throw new BusinessLogicException("Пользователь с e-mail '" + params.getEmail() + "' не найден.");
        }

        var user = users.get(0);

        // конструируем ссылку вида
        // {siteUrl}/restore-password?code={restorationCode}&email={email}

        var restoreUrl = siteUrl
                + "/restore-password?code="
                + URLEncoder.encode(buildRestorePasswordEmailCode(user), StandardCharsets.UTF_8)
                + "&email="
                + URLEncoder.encode(email, StandardCharsets.UTF_8);

        // ссылку для восстановления вставляем в текст шаблона
        String mailText = userSettingsRepository.findById("EMAIL_RESTORE_TEXT")
                .orElseThrow().getValue();

        mailText = mailText.replace("{restoreUrl}", restoreUrl);

        String mailSubject = userSettingsRepository.findById("EMAIL_RESTORE_SUBJECT")
                .orElseThrow().getValue();

        mailService.sendSimpleMail(applicationName, new String[]{user.getEmail()}, mailSubject, mailText);
    }

    /**
     * Обновляет пароль пользователя в соответствии с параметрами
     *
     * @param params Данные восстановления пароля
     */
    public void restorePassword(Params_RestorePassword params) {

        RestorePasswordEmailData data;

        try {
            var restoreDataJson = new String(Base64.getDecoder().decode(params.getRestoreCode()), StandardCharsets.UTF_8);
            data = JsonUtils.readJson(restoreDataJson, RestorePasswordEmailData.class);
        } catch (Exception ex) {
            log.error("При восстановлении пароля не удалось получить данные для восстановления из кода", ex);
            throw new BusinessLogicException("Передан некорректный код для восстановления");
        }

        // теперь находим пользователя с таким e-mail
        var users = userRepository.findByEmail(data.getEmail());

        if (users.size() != 1) {
            //  Пользователь с e-mail '{email}' не найден
            throw new BusinessLogicException("Пользователь с e-mail '" + data.getEmail() + "' не найден.");
        }

        var user = users.get(0);

        // теперь генерим контольную сумму для найденного пользователя
        var goodCode = buildRestorePasswordEmailCode(user);

        if (!Objects.equals(goodCode, params.getRestoreCode())) {
            // код не совпал
            throw new BusinessLogicException("Передан некорректный код для восстановления");
        }

        // если код из входных параметров и сгененерированный для найденного пользователя не совпали,
        // то это - не тот пользователь, значит вероятно попытка навредить.
        // наоборот, если оба кода совпали, то мы можем безопасно восстановить пароль

        user.setPassword(encryptPassword(params.getNewPassword()));
        userRepository.saveAndFlush(user);
    }

    /**
     * Регистрирует пользователя в соответствии с данными профиля
     *
     * @param userSigninDto Данные пользователя для регистрации
     */
    public void signin(UserSigninDto userSigninDto) {

        prettifyAndValidate(userSigninDto);

        // если это явно указанно в параметрах
        if (userSigninDto.getShouldValidateEmailCode()) {
            String goodValidationCode = buildEmailValidationCode(userSigninDto);
            String suppliedValidationCode = userSigninDto.getEmailValidationCode();

            if (!Objects.equals(goodValidationCode, suppliedValidationCode)) {
                throw new BusinessLogicException("Некорректный код подтверждения");
            }
        }

        // Здесь дальше все ОК, сохраняем введенные данные

        var newUser = new User();
        copyUserInfo(userSigninDto, newUser);
        newUser.setPassword(encryptPassword(userSigninDto.getPassword()));
        newUser.setRoles(userSigninDto.getRoles());
        newUser.setCreatedTime(ZonedDateTime.now());

        userRepository.saveAndFlush(newUser);

        if (!Strings.isBlank(signinGreetingsText)) {
            notificationsService.sendNotification(new NotificationsService.Params_sendNotification(newUser.getId(),
                    NotificationType.DEFAULT_TYPE_ID,
                    signinGreetingsText,
                    null));
        }
    }

    /**
     * Обновление данных пользователя в соответствии с профилем
     *
     * @param userSigninDto Данные профиля пользователя для обновления
     */
    public void store(UserSigninDto userSigninDto) {

        // здесь мы полагаем, что обновляем (а не создаем) пользователя.
        // поэтому если не не указан идентификатор пользователя, то нельзя сохранить
        if (userSigninDto.getId() == null) {
            throw new BusinessLogicException("Не указан ид профиля пользователя для редактирования");
        }

        // если не нашли такого пользователя, то редактировать нельзя
        var existing = userRepository.findById(userSigninDto.getId())
                .orElseThrow(
                        () -> new BusinessLogicException("Неизвестный пользователь"));

        prettifyAndValidate(userSigninDto);

        // если это явно указанно в параметрах и при этом поменялся e-mail
        if (userSigninDto.getShouldValidateEmailCode() && !Objects.equals(existing.getEmail(), userSigninDto.getEmail())) {
            String goodValidationCode = buildEmailValidationCode(userSigninDto);
            String suppliedValidationCode = userSigninDto.getEmailValidationCode();

            if (!Objects.equals(goodValidationCode, suppliedValidationCode)) {
                throw new BusinessLogicException("Некорректный код подтверждения");
            }
        }

        copyUserInfo(userSigninDto, existing);

        if (userSigninDto.getPassword() != null && !Objects.equals(existing.getPassword(), userSigninDto.getPassword())) {
            existing.setPassword(encryptPassword(userSigninDto.getPassword()));
        }

        userRepository.saveAndFlush(existing);
    }
    // endregion Public methods

    // region Private methods
    @SneakyThrows
    private String encryptPassword(final String password) {
        var digest = MessageDigest.getInstance("SHA3-256");

        String digestStr = userPasswordSalt + password + userPasswordSalt;
        byte[] hashbytes = digest.digest(digestStr.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(hashbytes);
    }

    /**
     * Копирует данные из одного объекта в другой
     *
     * @param source      Откуда берутся параметры
     * @param destination Куда копируются параметры
     */
    private void copyUserInfo(UserSigninDto source, User destination) {
        destination.setLogin(source.getUserName());
        destination.setLastName(source.getLastName());
        destination.setFirstName(source.getFirstName());
        destination.setMiddleName(source.getMiddleName());
        destination.setEmail(source.getEmail());
        destination.setPhone(source.getPhone());
        destination.setExtraInfo(source.getExtraInfo());
    }

    /**
     * Строит код для подтверждения восстановления пароля. Код строится с учетом данных пользователя.
     *
     * @param user Данные пользователя
     * @return Строка для сравнения
     */
    @SneakyThrows
    private String buildRestorePasswordEmailCode(User user) {
        var digest = MessageDigest.getInstance("SHA-512/256");
        String digestStr = user.getLastName()
                + user.getPassword()
                + user.getFirstName()
                + userPasswordSalt
                + user.getMiddleName()
                + user.getEmail();
        byte[] digestBytes = digest.digest(digestStr.getBytes(StandardCharsets.UTF_8));

        // завершаем создание кода, представляя его в виде пары e-mail и хеша
        var data = new RestorePasswordEmailData(user.getEmail(), digestBytes);

        // превращаем в JSON текст
        var dataJsonBytes = JsonUtils.writeJson(data).getBytes(StandardCharsets.UTF_8);

        // кодируем в Base64
        return Base64.getEncoder().encodeToString(dataJsonBytes);
    }

    /**
     * Строит код для подтверждения e-mail адреса с учетом данных пользователя.
     *
     * @param userInfo Данные профиля пользователя
     * @return Строка с кодом подтверджения
     */
    @SneakyThrows
    private String buildEmailValidationCode(UserSigninDto userInfo) {
        var digest = MessageDigest.getInstance("SHA-512/224");

        String digestStr = userInfo.getLastName()
                + userInfo.getEmailValidationSessionSalt()
                + userInfo.getFirstName()
                + userInfo.getMiddleName()
                + userInfo.getEmail();

        byte[] hashbytes = digest.digest(digestStr.getBytes(StandardCharsets.UTF_8));

        // завершаем создание кода, представляя его в виде Base64
        String code = Base64.getEncoder().encodeToString(hashbytes);

        // приводим к верхнему регистру, убираем все кроме цифр и латинских букв.
        // для кода подтверждения берем только начальную часть, без разницы какая именно. лишь бы код вышел короткий и красивый.
        return code.toUpperCase().replaceAll("[^A-Z0-9]", "").substring(0, 8);
    }


    private void prettifyAndValidate(UserSigninDto userInfo) {
        userInfo.prettify();

        if (userInfo.getEmail() == null) {
            throw new BusinessLogicException("Не указан e-mail для подтверждения");
        }

        // убеждаемся, что пользователя с таким e-mail нет
        List<User> existingEmails = userRepository.findByEmail(userInfo.getEmail());

        // если найден какой-то пользователь...
        if (!existingEmails.isEmpty()) {

            // ..если найден больше чем один пользователь или это другой пользователь, то нельзя.
            if (existingEmails.size() != 1 || !Objects.equals(existingEmails.get(0).getId(), userInfo.getId())) {
                // пользователь с таким e-mail уже существует
                throw new BusinessLogicException("Указанный e-mail уже зарегистрирован в системе. Если вы забыли пароль, воспользуйтесь функцией восстановления пароля.");
            }
        }
    }

    /**
     * Проверяет указанные данные учетной записи на валидность. Если найден пользователь с указанным именем и паролем, то он
     * возвращается. Если пользователь не найден, то будет вызван BusinessLogicException
     *
     * @param params Данные учетной записи для проверки
     * @return Данные найденного пользователя
     */
    public User validateCredentials(Params_validateCredentials params) {

        // проверка независимо от регистра и пробелов
        var userName = params.getUserName();

        userName = ObjectUtils.isNull(userName, "")
                .replaceAll(" ", "")
                .toLowerCase();

        var users = userRepository.findByEmail(userName);

        if (users.size() != 1) {
            throwInvalidUserOrPassword();
        }

        var user = users.get(0);
        var suppliedPassword = encryptPassword(params.getUserPassword());

        if (!Objects.equals(suppliedPassword, user.getPassword())) {
            throwInvalidUserOrPassword();
        }

        if (user.getRoles() == null) {
            user.setRoles(new Integer[0]);
        }

        return user;
    }

    private static void throwInvalidUserOrPassword() {
        throw new BusinessLogicException("Неверное имя пользователя или пароль");
    }

    /**
     * Возвращает {@link User} с указанным идентификатором
     *
     * @param params Идентификатор пользователя
     * @return Данные пользователя
     */
    public User getUser(Params_getUser params) {
        return userRepository.findById(params.getUserId())
                .orElse(null);
    }

    /**
     * Возвращает роли указанного пользователя
     *
     * @param userId Идентификатор пользователя
     * @return Множество ролей, которых имеет указанный пользователь
     */
    public Set<Integer> getRoles(Integer userId) {
        var user = userRepository.findById(userId)
                .orElseThrow();

        return Sets.newHashSet(ObjectUtils.isNull(user.getRoles(), new Integer[0]));
    }

    /**
     * Обновляет список ролей, которые имеет указанный пользователь
     *
     * @param params Идентификатор и список ролей пользователя
     */
    public void updateRoles(Params_userRoles params) {
        var user = userRepository.findById(params.getUserId()).orElseThrow();

        user.setRoles(ObjectUtils.isNull(params.getRoles(), new HashSet<>()).toArray(new Integer[0]));

        userRepository.save(user);
    }
    // endregion Private methods

    @Data
    @NoArgsConstructor
    public static class Params_getUsers {
        private Integer institutionId;

        public Params_getUsers(Integer institutionId) {
            this.institutionId = institutionId;
        }
    }

    @Data
    @NoArgsConstructor
    public static class Params_SendRestorePasswordEmail {
        private String email;

        public Params_SendRestorePasswordEmail(String email) {
            this.email = email;
        }
    }

    @Data
    @NoArgsConstructor
    public static class Params_RestorePassword {
        private String email;
        private String restoreCode;
        private String newPassword;

        public Params_RestorePassword(String email, String restoreCode, String newPassword) {
            this.email = email;
            this.restoreCode = restoreCode;
            this.newPassword = newPassword;
        }
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class RestorePasswordEmailData {
        private String email;
        private byte[] digest;
    }

    @Data
    @NoArgsConstructor
    public static class Params_validateCredentials {
        private String userName;
        private String userPassword;

        public Params_validateCredentials(String userName, String userPassword) {
            this.userName = userName;
            this.userPassword = userPassword;
        }
    }

    @Data
    @NoArgsConstructor
    public static class Params_getUser {
        private Integer userId;

        public Params_getUser(Integer userId) {
            this.userId = userId;
        }
    }

    @Data
    @NoArgsConstructor
    public static class Params_userRoles {
        private Integer userId;
        private Set<Integer> roles;

        public Params_userRoles(Integer userId, Set<Integer> roles) {
            this.userId = userId;
            this.roles = roles;
        }
    }

}
