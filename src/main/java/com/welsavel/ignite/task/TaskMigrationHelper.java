package com.welsavel.ignite.task;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps class names stored with old tasks (workers and TaskInfo classes that were renamed or moved)
 * to the classes that replace them, so stored tasks can still be read and run.
 */
public class TaskMigrationHelper {

    private static final Map<String, String> classMigrationMap = new ConcurrentHashMap<>();

    /**
     * Adds old-name to new-name entries; later entries for the same old name replace earlier ones.
     */
    public static void addClassMigrationMap(LinkedHashMap<String, String> migrationMap) {
        if (migrationMap == null) {
            return;
        }
        for (Map.Entry<String, String> entry : migrationMap.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                classMigrationMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * @return the name of the class that replaces the given one, or the name itself
     */
    public String getMigrationClassForClass(String className) {
        if (className == null) {
            return null;
        }
        String migrated = className;
        // Follow chains of renames; the bound stops a loop in the map.
        for (int i = 0; i < 10; i++) {
            String next = classMigrationMap.get(migrated);
            if (next == null || next.equals(migrated)) {
                break;
            }
            migrated = next;
        }
        return migrated;
    }

    public Class<?> getClassForName(String className) throws ClassNotFoundException {
        if (className == null) {
            throw new ClassNotFoundException("null class name");
        }
        return Class.forName(getMigrationClassForClass(className));
    }
}
