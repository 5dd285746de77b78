/*
 * Finds the integer ID of an app resource from its type and name. It first reads the static field
 * on the generated R class by reflection, and if that fails it asks the app's Resources to look
 * the name up. hasResource treats any positive ID as present.
 */
package com.meizu.comm.debug;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;

/**
 * DEC: 资源文件查询器
 */
public class ResourceLookup {
    /**
     * Returns 0 when the package manager is missing, when either name is empty according to
     * SignatureUtils.isEmpty, or when the app's resources cannot be loaded. getIdentifier also
     * returns 0 for unknown names.
     */
    static int findResourceId(Context ctx, String resType, String resName) {
        PackageManager pm = ctx.getPackageManager();

        if (pm != null) {
            try {
                Resources resources = pm.getResourcesForApplication(ctx.getPackageName());

                if (resources != null) {
                    if (!SignatureUtils.isEmpty(resName) && !SignatureUtils.isEmpty(resType)) {
                        return resources.getIdentifier(resName, resType, ctx.getPackageName());
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * packageName is the package of the R class; a resource id is valid only when positive.
     */
    public static boolean hasResource(Context ctx, @Nullable String packageName, String resType, String resName) {
        // A null packageName makes the reflective lookup look for a class under the literal prefix
        // "null", which fails and falls back to the lookup by name.
        return findResourceIdReflect(ctx, packageName, resType, resName) > 0;
    }

    /**
     * 反射查找资源
     * @param packageName 包名
     * @param resType 资源类型
     * @param resName 资源名称
     */
    static int findResourceIdReflect(Context ctx, String packageName, String resType, String resName) {
        try {
            Class rClass;

            try {
                // Nested classes have binary names joined with '$', so this dotted form usually
                // fails and the R$type form below is the one that loads.
                rClass = Class.forName(packageName + ".R." + resType);
            } catch (Exception e) {
                // If this also fails, the ClassNotFoundException goes to the outer catch, which
                // falls back to getIdentifier.
                rClass = Class.forName(packageName + ".R$" + resType);
            }

            Field field = rClass.getField(resName);
            // get(null) works because R fields are static. A value whose text is not an integer
            // throws NumberFormatException, which the catch below does not handle.
            return Integer.parseInt(field.get(null).toString());
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            return findResourceId(ctx, resType, resName);
        }
    }
}
