/*
 * Looks up User entities by id, by email or by the topic1 field. Email lookups return a list, so
 * several users may share a value.
 */
package ru.ralsalio.core.users.repository;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import ru.ralsalio.core.users.domain.User;

@Repository
public interface UserRepository extends JpaRepository<User, Integer> {
    List<User> findByTopic1(String topic1);
    List<User> findByEmail(String email);
    /**
     * An overload taking a primitive int, which cannot be null, unlike the inherited
     * findById(Integer).
     */
    Optional<User> findById (int id);
}
