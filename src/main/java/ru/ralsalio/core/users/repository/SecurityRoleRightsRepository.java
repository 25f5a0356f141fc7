/*
 * Accesses role-rights rows keyed by the composite SecurityRoleRights.Key and lists every row for
 * one role id.
 */
package ru.ralsalio.core.users.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import ru.ralsalio.core.users.domain.SecurityRoleRights;

@Repository
public interface SecurityRoleRightsRepository extends JpaRepository<SecurityRoleRights, SecurityRoleRights.Key> {
    List<SecurityRoleRights> findByRoleId(Integer roleId);
}
