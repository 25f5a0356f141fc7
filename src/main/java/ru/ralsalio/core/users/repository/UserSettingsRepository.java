/*
 * Plain CRUD access to UserSetting entities, which are keyed by a String rather than a number.
 */
package ru.ralsalio.core.users.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import ru.ralsalio.core.users.domain.UserSetting;

@Repository
public interface UserSettingsRepository extends JpaRepository<UserSetting, String> {
}
