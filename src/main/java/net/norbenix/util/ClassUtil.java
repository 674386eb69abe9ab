/*
 * Lists class names from the app's own APK whose fully qualified name contains a given substring,
 * read through dalvik DexFile.
 */
package net.norbenix.util;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * @功能描述 类的辅助类
 */
public  class ClassUtil{
    private Context mContext;

    public ClassUtil(Context context) {
        mContext = context;
    }

    public List<String> getClassName(String classFull){
        List<String> list = new ArrayList<>();
        DexFile df = null;
        try {
            df = new DexFile(mContext.getPackageResourcePath());//通过DexFile查找当前的APK中可执行文件
            Enumeration<String> enumeration = df.entries();//获取df中的元素  这里包含了所有可执行的类名 该类名包含了包名+类名的方式
            while (enumeration.hasMoreElements()) {//遍历
                String className = enumeration.nextElement();
                // A plain substring match, so passing a package name also returns classes in its
                // subpackages.
                if (className.contains(classFull)) {//如果名称包括了参数的名称就添加到集合中
                    list.add(className);
                }
            }
        } catch (IOException e) {
            // On an I/O error, the names collected so far are returned, possibly none.
            e.printStackTrace();
        } finally {
            // The DexFile is closed in finally on both the success and the error path.
            if (df != null) {
                try {
                    df.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

}
