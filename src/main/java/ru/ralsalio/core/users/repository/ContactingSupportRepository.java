/*
 * Stores support request entities by Integer id and looks them up by the user who filed them.
 */
package ru.ralsalio.core.users.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import ru.ralsalio.core.users.domain.ContactingSupport;

@Repository
public interface ContactingSupportRepository extends JpaRepository<ContactingSupport, Integer> {
    List<ContactingSupport> findByUserId(Integer userId);
}
