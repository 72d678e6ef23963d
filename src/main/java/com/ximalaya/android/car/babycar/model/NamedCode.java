/*
 * Pairs a name with a code and maps both to the JSON keys name and code. Equality and hash depend
 * on the code alone, so two entries with the same code but different names are equal.
 */
package com.ximalaya.android.car.babycar.model;

import com.google.gson.annotations.SerializedName;

/**
 * 带名称的编码
 */
public class NamedCode {
    @SerializedName("name")
    private String name;

    @SerializedName("code")
    private String code;

    public NamedCode(String code, String name) {
        this.name = name;
        this.code = code;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (obj instanceof NamedCode) {
            // A null code on either side makes them unequal, even to another instance with a null
            // code. Only the identity check above lets such an instance equal itself.
            if (((NamedCode) obj).code != null && this.code != null) {
                return this.code.equals(((NamedCode) obj).code);
            } else {
                return false;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }
}
