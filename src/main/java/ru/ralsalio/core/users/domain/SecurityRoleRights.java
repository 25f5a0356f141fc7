/*
 * Maps rows of the role_right table, keyed by a role id plus a function id string, with an objects
 * scope and three JSON-stored integer lists, each paired with a kind code.
 */
package ru.ralsalio.core.users.domain;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Entity
@Table(name = "\"role_right\"", schema = "\"user\"")
@Data
@AllArgsConstructor
@NoArgsConstructor
@IdClass(SecurityRoleRights.Key.class)
public class SecurityRoleRights {
    @Id
    private Integer roleId;
    @Id
    private String functionId;

    private Integer objectsScope;

    /**
     * Stored as a JSON array column; the Meta2 and Meta3 lists below follow the same pattern.
     */
    @JdbcTypeCode(SqlTypes.JSON)
    private List<Integer> objectsMeta1;
    private Integer objectsMeta1Kind;

    @JdbcTypeCode(SqlTypes.JSON)
    private List<Integer> objectsMeta2;
    private Integer objectsMeta2Kind;

    @JdbcTypeCode(SqlTypes.JSON)
    private List<Integer> objectsMeta3;
    private Integer objectsMeta3Kind;

    /**
     * Identifier class for the composite key; Lombok's equals and hashCode compare both fields,
     * which entity identity lookups rely on.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Key implements Serializable {
        private Integer roleId;
        private String functionId;
    }
}
