/*
 * Reads support requests from the "user".contacting_support table with native SQL and returns them
 * as ContactingSupportDetails rows. Each query selects every column of the request plus two
 * computed columns, working_user_fio and user_fio, holding the full names of the assigned worker
 * and of the requesting user. The four methods share the same column list and differ only in their
 * WHERE filter. Results are always ordered by request id, ascending.
 */
package ru.ralsalio.core.users.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import ru.ralsalio.core.users.domain.ContactingSupportDetails;

@Repository
public interface ContactingSupportDetailsRepository extends JpaRepository<ContactingSupportDetails, Integer> {
    /**
     * Returns every request. Each name column is built by a scalar subquery on "user"."user" that
     * joins last, first and middle name with single spaces. COALESCE turns a null part into an
     * empty string, so last 'A', first 'B' and a null middle name give 'A B ' with a trailing
     * space. If no user row matches the id, for example a null working_user_id, the subquery
     * yields null for that column.
     */
    @Modifying
    @Query(value =
            "SELECT *, \n" +
                    "(select (COALESCE (last_name, '')) || ' ' || (COALESCE (first_name, ''))|| ' ' || (COALESCE (middle_name, '')) from \"user\".\"user\" where id = \"user\".contacting_support.working_user_id) as working_user_fio,\n" +
                    "(select (COALESCE (last_name, '')) || ' ' || (COALESCE (first_name, ''))|| ' ' || (COALESCE (middle_name, '')) from \"user\".\"user\" where id = \"user\".contacting_support.user_id) as user_fio\n" +
                    "FROM \"user\".contacting_support \n" +
                    "ORDER BY id ASC  ", nativeQuery = true)
    List<ContactingSupportDetails> findAllWithDetails();

    /**
     * Keeps only the requests whose working_user_id equals userId. In SQL a null userId compares
     * as unknown, so a null argument returns an empty list.
     */
    @Modifying
    @Query(value =
            "SELECT *, (select (COALESCE (last_name, '')) || ' ' || (COALESCE (first_name, ''))|| ' ' || (COALESCE (middle_name, '')) from \"user\".user where id = \"user\".contacting_support.working_user_id) as working_user_fio,\n" +
                    "(select (COALESCE (last_name, '')) || ' ' || (COALESCE (first_name, ''))|| ' ' || (COALESCE (middle_name, '')) from \"user\".user where id = \"user\".contacting_support.user_id) as user_fio\n" +
                    "FROM \"user\".contacting_support \n" +
                    "where \"user\".contacting_support.working_user_id = :userId\n" +
                    "ORDER BY id ASC", nativeQuery = true)
    List<ContactingSupportDetails> findByWorkingUserId(Integer userId);

    /**
     * Same columns as above, filtered on the numeric status column only.
     */
    @Query(value =
            "SELECT *, (select (COALESCE (last_name, '')) || ' ' || (COALESCE (first_name, ''))|| ' ' || (COALESCE (middle_name, '')) from \"user\".user where id = \"user\".contacting_support.working_user_id) as working_user_fio,\n" +
                    "(select (COALESCE (last_name, '')) || ' ' || (COALESCE (first_name, ''))|| ' ' || (COALESCE (middle_name, '')) from \"user\".user where id = \"user\".contacting_support.user_id) as user_fio\n" +
                    "FROM \"user\".contacting_support \n" +
                    "where \"user\".contacting_support.status = :status\n" +
                    "ORDER BY id ASC", nativeQuery = true)
    List<ContactingSupportDetails> findByStatus(Integer status);

    /**
     * Both conditions must hold, so the result is the overlap of findByStatus and
     * findByWorkingUserId for the same arguments.
     */
    @Query(value =
            "SELECT *, (select (COALESCE (last_name, '')) || ' ' || (COALESCE (first_name, ''))|| ' ' || (COALESCE (middle_name, '')) from \"user\".user where id = \"user\".contacting_support.working_user_id) as working_user_fio,\n" +
                    "(select (COALESCE (last_name, '')) || ' ' || (COALESCE (first_name, ''))|| ' ' || (COALESCE (middle_name, '')) from \"user\".user where id = \"user\".contacting_support.user_id) as user_fio\n" +
                    "FROM \"user\".contacting_support \n" +
                    "where \"user\".contacting_support.status = :status and \"user\".contacting_support.working_user_id = :userId\n" +
                    "ORDER BY id ASC", nativeQuery = true)
    List<ContactingSupportDetails> findByStatusAndUser(Integer status, Integer userId);
}
