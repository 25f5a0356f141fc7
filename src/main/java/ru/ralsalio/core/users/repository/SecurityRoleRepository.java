/*
 * Plain CRUD access to SecurityRole entities keyed by Integer id, with no custom queries.
 */
package ru.ralsalio.core.users.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import ru.ralsalio.core.users.domain.SecurityRole;

@Repository
public interface SecurityRoleRepository extends JpaRepository<SecurityRole, Integer> {
}
