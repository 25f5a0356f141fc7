/*
 * Sends plain-text mail through Spring's JavaMailSender. Each call builds a UTF-8 MIME message,
 * sets the configured sender address with a display name given per call, and sends it at once.
 */
package ru.ralsalio.core.users.mailService;

import jakarta.mail.internet.MimeMessage;

import java.nio.charset.StandardCharsets;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

/** Отправка писем по SMTP */
@Service
@RequiredArgsConstructor
public class MailService {

    private final JavaMailSender mailSender;

    /**
     * Read from application-settings.mail-sender-address; startup fails if the property is
     * missing.
     */
    @Value("${application-settings.mail-sender-address}")
    private String senderAddress;

    /**
     * Отправляет текстовое письмо
     *
     * @param senderName Имя отправителя
     * @param to         Адреса получателей
     * @param subject    Тема
     * @param text       Текст письма
     */
    @SneakyThrows
    public void sendSimpleMail(String senderName, String[] to, String subject, String text) {
        MimeMessage message = mailSender.createMimeMessage();
        // UTF-8 encodes non-ASCII names, subjects and text correctly; checked messaging exceptions
        // leave the method unchecked through @SneakyThrows.
        MimeMessageHelper helper = new MimeMessageHelper(message, StandardCharsets.UTF_8.name());
        helper.setFrom(senderAddress, senderName);
        helper.setTo(to);
        helper.setSubject(subject);
        helper.setText(text);
        mailSender.send(message);
    }
}
