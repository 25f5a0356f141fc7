/*
 * Spring service that manages support requests: users open them and add messages, staff reply, get
 * assigned and change status, and a daily job closes requests left waiting too long. Requests,
 * their detail views and their messages are read and written through three separate repositories,
 * and every status change goes through setContactingSupportStatus, which stamps the time and
 * notifies the owner. Class-level @Transactional puts each public call in a transaction, and
 * internal self-calls such as setWorkingUser calling setContactingSupportStatus run inside that
 * same transaction. Status values are the integer constants below, from 1 (new) to 4 (closed).
 */
package ru.ralsalio.core.users.service;

import jakarta.transaction.Transactional;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import ru.ralsalio.common.BusinessLogicException;
import ru.ralsalio.core.users.domain.ContactingSupport;
import ru.ralsalio.core.users.domain.ContactingSupportDetails;
import ru.ralsalio.core.users.domain.ContactingSupportMessage;
import ru.ralsalio.core.users.domain.NotificationType;
import ru.ralsalio.core.users.repository.ContactingSupportDetailsRepository;
import ru.ralsalio.core.users.repository.ContactingSupportMessageRepository;
import ru.ralsalio.core.users.repository.ContactingSupportRepository;
import ru.ralsalio.core.users.repository.UserRepository;

@Service
@Transactional
public class ContactingSupportService {
	private static final Logger log = LoggerFactory.getLogger(ContactingSupportService.class);

	private final ContactingSupportRepository contactingSupportRepository;

	private final ContactingSupportDetailsRepository contactingSupportDetailsRepository;

	private final ContactingSupportMessageRepository contactingSupportMessageRepository;

	private final UserRepository userRepository;

	private final NotificationsService notificationsService;

	/**
	 * Работающий сотрудник не важен
	 */
	private final static int WORKING_USER_REGARDLESS = -1;

	/**
	 * Статус обращения не важен
	 */
	private final static int STATUS_REGARDLESS = 0;

	/**
	 * Обращение создано
	 */
	private final static int CONTACTING_SUPPORT_NEW = 1;

	/**
	 * Обращение активно
	 */
	private final static int CONTACTING_SUPPORT_ACTIVE = 2;

	/**
	 * Обращение ожидает сообщений пользователя
	 */
	private final static int CONTACTING_SUPPORT_WAITING = 3;

	/**
	 * Обращение закрыто
	 */
	private final static int CONTACTING_SUPPORT_CLOSED = 4;


	/**
	 * Age in whole hours after which a request still in WAITING status is closed by
	 * checkWaitingStatus.
	 */
	@Value("${application-settings.max-hours-after-setting-waiting-status}")
	private Integer maxHours;

	@Value("${application-settings.creating-contacting-support-text}")
	private String creatingContactingSupportText;

	@Value("${application-settings.set-contacting-support-waiting-status-text}")
	private String setContactingSupportWaitingStatusText;

	@Value("${application-settings.changing_contacting_support_status_text}")
	private String changingContactingSupportStatusText;

	@Value("${application-settings.setting_working_user_text}")
	private String settingWorkingUserText;

	@Value("${application-settings.unknown_contacting_support_text}")
	private String unknownContactingSupportText;

	public List<ContactingSupportDetails> getAllContactingSupport() {
		return contactingSupportDetailsRepository.findAllWithDetails();
	}

	/**
	 * Picks one of four queries from the two filters, so -1 for the worker and 0 for the status
	 * each mean "any". For example, status 3 with worker -1 runs findByStatus(3).
	 */
	public List<ContactingSupportDetails> getContactingSupportByStatus(Params_status params) {

		if (params.workingUserId == WORKING_USER_REGARDLESS) {
			return params.status == STATUS_REGARDLESS
					? contactingSupportDetailsRepository.findAllWithDetails()
					: contactingSupportDetailsRepository.findByStatus(params.status);
		} else {
			return params.status == STATUS_REGARDLESS
					? contactingSupportDetailsRepository.findByWorkingUserId(params.workingUserId)
					: contactingSupportDetailsRepository.findByStatusAndUser(params.status, params.workingUserId);
		}
	}

	/**
	 * Fails with a fixed message rather than the configured unknown-request text the other lookups
	 * use.
	 */
	public ContactingSupport getContactingSupportById(Params_ContactingSupportId params) {
		return contactingSupportRepository.findById(params.contactingSupportId)
				.orElseThrow(() -> new BusinessLogicException("Обращение не найдено"));
	}

	public List<ContactingSupport> getContactingSupportByUserId(Params_userId params) {
		return contactingSupportRepository.findByUserId(params.userId);
	}

	public List<ContactingSupportDetails> getContactingSupportByWorkingUserId(Params_userId params) {
		return contactingSupportDetailsRepository.findByWorkingUserId(params.userId);
	}

	/**
	 * The lookup comes first so an unknown id raises an error instead of returning an empty
	 * message list.
	 */
	public List<ContactingSupportMessage> getAllMessagesByContactingSupport(Integer contactingSupportId) {
		contactingSupportRepository.findById(contactingSupportId)
				.orElseThrow(() -> new BusinessLogicException(unknownContactingSupportText));
		return contactingSupportMessageRepository.findByContactingSupportId(contactingSupportId);
	}

	public List<ContactingSupportMessage> getAllFirstMessagesByContactingSupport() {
		return contactingSupportMessageRepository.getAllFirstMessagesByContactingSupport();
	}

	/**
	 * Without a request id on the message, this opens a new request and then stores the message in
	 * it. With an id, the message is stored only if the sender owns that request.
	 */
	public ContactingSupportMessage sendContactingSupportMessageUser(Params_sendContactingSupportMessage params) {
		ContactingSupportMessage contactingSupportMessage = params.contactingSupportMessage;

		if (params.getContactingSupportMessage().getContactingSupportId() == null) {
			// The new request is saved first so its generated id can be set on the message before
			// the message itself is saved. It is created with params.userId,
			// CONTACTING_SUPPORT_NEW and the current time.
			var contactingSupportId = contactingSupportRepository.save(
							new ContactingSupport(null, null, params.userId, CONTACTING_SUPPORT_NEW, ZonedDateTime.now()))
					.getId();
			contactingSupportMessage.setContactingSupportId(contactingSupportId);

			notificationsService.sendNotification(

					new NotificationsService.Params_sendNotification(params.userId, NotificationType.DEFAULT_TYPE_ID,
							creatingContactingSupportText, null));
		}
		else {
			var contactingSupport = contactingSupportRepository.findById(params.getContactingSupportMessage().getContactingSupportId())
					.orElseThrow(() -> new BusinessLogicException(unknownContactingSupportText));
			// A request owned by someone else raises the same error as a missing one, so the
			// caller cannot tell the two cases apart.
			if (!Objects.equals(contactingSupport.getUserId(), params.userId)) {
				throw new BusinessLogicException(unknownContactingSupportText);
			}
		}

		return contactingSupportMessageRepository.save(contactingSupportMessage);
	}

	/**
	 * Stores a staff reply to an existing request. When the reply is a question, it also moves the
	 * request to WAITING, which starts the clock that checkWaitingStatus measures.
	 */
	public void sendContactingSupportMessageAdmin(Params_sendContactingSupportMessageAdmin params) {
		ContactingSupportMessage contactingSupportMessage = params.contactingSupportMessage;

		contactingSupportRepository.findById(params.getContactingSupportMessage().getContactingSupportId())
				.orElseThrow(() -> new BusinessLogicException(unknownContactingSupportText));

		contactingSupportMessageRepository.save(contactingSupportMessage);
		if (params.isQuestion) {
			// This call also notifies the owner with the status-change text, so a question
			// produces two notifications for the owner: that one and the waiting one below.
			setContactingSupportStatus(contactingSupportMessage.getContactingSupportId(),
					CONTACTING_SUPPORT_WAITING);
			// Reloaded only to get the owner's id for the notification.
			var contactingSupport = contactingSupportRepository.findById(contactingSupportMessage.getContactingSupportId())
					.orElseThrow(() -> new BusinessLogicException(unknownContactingSupportText));

			notificationsService.sendNotification(
					new NotificationsService.Params_sendNotification(contactingSupport.getUserId(), NotificationType.DEFAULT_TYPE_ID,
							setContactingSupportWaitingStatusText, null));
		}
	}

	/**
	 * Deletes the whole request, not one message, and only while it is still NEW; from ACTIVE
	 * onward it is refused.
	 */
	public void deleteContactingSupportMessage(Integer contactingSupportId) {
		var contactingSupport = contactingSupportRepository.findById(contactingSupportId)
				.orElseThrow(() -> new BusinessLogicException(unknownContactingSupportText));

		if (!Objects.equals(contactingSupport.getStatus(), CONTACTING_SUPPORT_NEW)) {
			throw new BusinessLogicException("Обращение в поддержку уже рассмотрено администрацией");
		}

		contactingSupportRepository.delete(contactingSupport);
	}

	/**
	 * Resets startStatusTime on every call, even when the status does not change. That makes it
	 * the single point where checkWaitingStatus's hour count restarts.
	 */
	public void setContactingSupportStatus(Integer contactingSupportId, Integer status) {
		var contactingSupport = contactingSupportRepository.findById(contactingSupportId)
				.orElseThrow(() -> new BusinessLogicException(unknownContactingSupportText));
		contactingSupport.setStatus(status);
		contactingSupport.setStartStatusTime(ZonedDateTime.now());
		contactingSupportRepository.save(contactingSupport);


		notificationsService.sendNotification(
				new NotificationsService.Params_sendNotification(contactingSupport.getUserId(), NotificationType.DEFAULT_TYPE_ID,
						changingContactingSupportStatusText, null));
	}

	/**
	 * Saves the worker first, then calls setContactingSupportStatus, which loads and saves the
	 * request again and sets it to ACTIVE. The owner receives the status-change notice and the
	 * worker receives the assignment notice.
	 */
	public void setWorkingUser(Integer workingUserId, Integer contactingSupportId) {
		var contactingSupport = contactingSupportRepository.findById(contactingSupportId)
				.orElseThrow(() -> new BusinessLogicException(unknownContactingSupportText));

		contactingSupport.setWorkingUserId(workingUserId);
		contactingSupportRepository.save(contactingSupport);
		setContactingSupportStatus(contactingSupportId, CONTACTING_SUPPORT_ACTIVE);

		notificationsService.sendNotification(
				new NotificationsService.Params_sendNotification(workingUserId, NotificationType.DEFAULT_TYPE_ID, settingWorkingUserText,
						null));
	}

	/**
	 * Spring's six-field cron (second, minute, hour, …) runs this once a day at 01:00.
	 */
	@Scheduled(cron = "0 0 1 * * * ")
	public void checkWaitingStatus() {
		List<ContactingSupportDetails> contactingSupportList = contactingSupportDetailsRepository.findByStatus(
				CONTACTING_SUPPORT_WAITING);
		for (ContactingSupportDetails contactingSupport : contactingSupportList) {
			// HOURS.between truncates to whole hours: waiting set at 10:30 and checked at 01:00
			// the next day gives 14, not 14.5. With maxHours 24 that request is closed at the
			// following run.
			var noOfHoursBetween = ChronoUnit.HOURS.between(contactingSupport.getStartStatusTime(),
					ZonedDateTime.now());
			if (noOfHoursBetween >= maxHours) {
				// Closing goes through setContactingSupportStatus, so each closed request's owner
				// is notified.
				setContactingSupportStatus(contactingSupport.getId(), CONTACTING_SUPPORT_CLOSED);
			}
		}
	}

	public ContactingSupportService(final ContactingSupportRepository contactingSupportRepository,
			final ContactingSupportDetailsRepository contactingSupportDetailsRepository,
			final ContactingSupportMessageRepository contactingSupportMessageRepository,
			final UserRepository userRepository,
			final NotificationsService notificationsService) {

		this.contactingSupportRepository = contactingSupportRepository;
		this.contactingSupportDetailsRepository = contactingSupportDetailsRepository;
		this.contactingSupportMessageRepository = contactingSupportMessageRepository;
		this.userRepository = userRepository;
		this.notificationsService = notificationsService;
	}

	@Data
	@AllArgsConstructor
	@NoArgsConstructor
	public static class Params_sendContactingSupportMessage {
		private Integer userId;
		private ContactingSupportMessage contactingSupportMessage;
	}

	@Data
	@AllArgsConstructor
	@NoArgsConstructor
	public static class Params_sendContactingSupportMessageAdmin {
		private Integer userId;
		private ContactingSupportMessage contactingSupportMessage;
		private boolean isQuestion;
	}

	@Data
	@AllArgsConstructor
	@NoArgsConstructor
	public static class Params_ContactingSupportId {
		private Integer contactingSupportId;
	}

	@Data
	@AllArgsConstructor
	@NoArgsConstructor
	public static class Params_status {
		private Integer status;

		private Integer workingUserId;
	}

	@Data
	@AllArgsConstructor
	@NoArgsConstructor
	public static class Params_userId {
		private Integer userId;
	}

	@Data
	@AllArgsConstructor
	@NoArgsConstructor
	public static class Params_setContactingSupportStatus {
		private Integer contactingSupportId;
		private Integer status;
	}

	@Data
	@AllArgsConstructor
	@NoArgsConstructor
	public static class Params_setWorkingUser {
		private Integer workingUserId;
		private Integer contactingSupportId;
	}
}
