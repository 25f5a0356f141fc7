/*
 * Hibernate user type that maps an Integer[] entity field to a PostgreSQL integer[] column. Reads
 * go through ResultSet.getArray, and writes build a JDBC Array from the statement's connection.
 * Equality, hashing and copying work element by element, so Hibernate can detect changes made
 * inside the array.
 */
package ru.ralsalio.core.common.jpa;

import java.io.Serializable;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * Тип Hibernate для поля Integer[], хранимого в PostgreSQL как integer[]
 */
public class JpaIntegerArrayType implements UserType<Integer[]> {

    /**
     * OTHER, а не ARRAY: для ARRAY Hibernate 6 ждет свой BasicPluralType и падает при старте на CustomType;
     * сам массив все равно передается через setArray и читается через getArray
     */
    @Override
    public int getSqlType() {
        return Types.OTHER;
    }

    @Override
    public Class<Integer[]> returnedClass() {
        return Integer[].class;
    }

    @Override
    public boolean equals(Integer[] x, Integer[] y) {
        return Arrays.equals(x, y);
    }

    @Override
    public int hashCode(Integer[] x) {
        return Arrays.hashCode(x);
    }

    @Override
    public Integer[] nullSafeGet(ResultSet rs, int position, SharedSessionContractImplementor session, Object owner)
            throws SQLException {
        Array array = rs.getArray(position);
        // The cast expects the driver to return Integer[] for an integer[] column, and a SQL NULL
        // gives a null field.
        return array == null ? null : (Integer[]) array.getArray();
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Integer[] value, int index, SharedSessionContractImplementor session)
            throws SQLException {
        if (value == null) {
            st.setNull(index, Types.ARRAY);
        } else {
            // The name "integer" is passed to the driver as the element type of the SQL array.
            st.setArray(index, st.getConnection().createArrayOf("integer", value));
        }
    }

    @Override
    public Integer[] deepCopy(Integer[] value) {
        // A shallow clone is enough because Integer elements are immutable, and Hibernate compares
        // this snapshot with the live array to find in-place edits.
        return value == null ? null : value.clone();
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public Serializable disassemble(Integer[] value) {
        return deepCopy(value);
    }

    @Override
    public Integer[] assemble(Serializable cached, Object owner) {
        return deepCopy((Integer[]) cached);
    }
}
