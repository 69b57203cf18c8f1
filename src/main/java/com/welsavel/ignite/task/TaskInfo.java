package com.welsavel.ignite.task;

import com.welsavel.ignite.generic.PrerequisitesChecker;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.model.Attributes;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.ignite.task.exception.MissingTaskIdException;
import com.welsavel.ignite.task.exception.MissingTaskManagerQueueNameException;
import com.welsavel.ignite.task.exception.MissingTaskRetryLogicException;
import com.welsavel.ignite.task.exception.MissingTaskWorkerClassnameException;
import com.welsavel.ignite.task.exception.RuntimeClassNotFoundException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Class that will hold all the data needed to represent a task to be executed, such as the action
 * class, data class, id, time, priority, among other data.
 */
@SuppressWarnings("WeakerAccess")
public class TaskInfo implements Serializable {
    private static final String TAG = "[" + TaskInfo.class.getSimpleName() + "] ";

    static final long EMPTY_INITIAL_DELAY = -1L;

    public static TaskInfo createSSLExpirationMonitorTaskInfo(){
        return new TaskInfo(900010, SSLExpirationMonitorTaskWorker.class, new TaskRetryLogic.Builder()
                .maxRetries(-1)
                .retryPeriods(new long[]{30L * 24L * 60L * 60L * 1000L}) // Monthly retry period
                .build());
    }
    public static TaskInfo createPreReqSSLRevivalTaskInfo(){
        TaskInfo taskInfo = new TaskInfo(900003, PrerequisitesChecker.class, new TaskRetryLogic.Builder()
                .deadline(System.currentTimeMillis() + 28L * 24L * 60L * 60L * 1000L) // 28 Days from the present
                .retryPeriods(new long[]{3L * 24L * 60L * 60L * 1000L}) // 3 days
                .maxRetries(10) // 10 retries max
                .build());
        taskInfo.setDelay(new Random().nextInt(24 * 60 * 60 * 1000) + 60000);
        return taskInfo;
    }

    private String action;
    private String actionClassName;
    private Attributes attributes = new Attributes();
    private String dataClassName;
    private long initialDelay = EMPTY_INITIAL_DELAY;
    private long repeatInterval = 0L;
    private List<TaskInfo> followups = new ArrayList<>();
    private int id;
    private int priority = 500;
    private transient boolean explicitlyDismissed = false;
    private long initializedTime = 0L;

    private int numRetries = -1;
    private int maxRetries = -1;
    private long deadlineTime = 0L;
    private long[] retryPeriods = null;
    private TaskRetryLogic retryLogic = null;

    private long time = 0L;

    private static final String DATA_MAP_SERIALIZED_NAME = "dataMap";

    //==============================================================================
    //  Constructors
    //==============================================================================
    /**
     * Public constructor. A TaskInfo objects contains the information of the task class to be
     * run, a retry logic object and the information for the data class to be worked upon
     */
    public TaskInfo(int id, Class taskWorkerClass, TaskRetryLogic retryLogic) {
        this(id, taskWorkerClass);
        if (time > System.currentTimeMillis()) {
            throw new IllegalArgumentException("You cannot set a deadline in the past");
        }
        this.retryLogic = retryLogic;
    }

    /**
     * Creates a TaskInfo with a default retry logic
     * @param id The id of the task
     * @param taskWorkerClass The class of the Worker that executes the Task
     */
    public TaskInfo(int id, Class taskWorkerClass) {

        if ( !TaskWorker.class.isAssignableFrom(taskWorkerClass) ) {
            throw new IllegalArgumentException("Class " + taskWorkerClass.getName() +
                    " does not inherit from " + TaskWorker.class.getName());
        }

        this.id = id;
        this.actionClassName = taskWorkerClass.getName();
        dataClassName = getClass().getName();
        time = 0;
        initializedTime = System.currentTimeMillis();
        retryLogic = new TaskRetryLogic.Builder().build();
    }
    //==============================================================================

    /**
     * Creates the UTF-8 JsonReader used to parse/convert a json into objects
     * @param json JSON to parse
     * @return the created JsonReader
     */
    public static JsonReader createJsonReader(final String json) {
        ByteArrayInputStream in = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
        InputStreamReader inputStreamReader = new InputStreamReader(in, StandardCharsets.UTF_8);
        return new JsonReader(inputStreamReader);
    }

    /**
     * Add a task to be inserted sequentially after the current task. A task which is the follow up
     * should never have the same ID as the parent
     * @param followup follow up task. Requires a different ID than the parent.
     * @deprecated
     */
    @Deprecated
    public void addFollowup(TaskInfo followup) {
        if(followup.getId() == getId()){
            throw new IllegalStateException(TAG + "addFollowUp: Cannot add a task to the task with the same ID");
        }
        if(repeatInterval > 0){
            throw new IllegalStateException(TAG + "addFollowUp: Repeat feature cannot be use at the same time with Followups");
        }
        followups.add(followup);
    }

    /**
     * Parse a Json into a TaskInfo object
     * @param gson entity used as json convertor
     * @param json json to be parsed
     * @return the parsed task info
     */
    public static final TaskInfo parse(final Gson gson, final String json) {
        if (gson == null || json == null) {
            return null;
        }

        JsonReader reader = null;
        try {
            reader = createJsonReader(json); //First try to get the storedClassPath
            TaskInfo taskDescription = gson.fromJson(reader, TaskInfo.class);
            reader.close();
            if (taskDescription == null) {
                Logger.e(TAG + "parse: task is null: " + json);
                return null;
            }

            //Now try to get the real class
            Class<?> dataClass = new TaskMigrationHelper().getClassForName(taskDescription.getDataClassName());
            if (dataClass != null && dataClass != TaskInfo.class) {
                reader = createJsonReader(json);
                taskDescription = (TaskInfo) gson.fromJson(reader, dataClass);
                reader.close();
            }

            if(taskDescription.retryLogic == null) taskDescription.retryLogic =
                    new TaskRetryLogic.Builder()
                            .numRetries(taskDescription.numRetries)
                            .maxRetries(taskDescription.maxRetries)
                            .retryPeriods(taskDescription.retryPeriods)
                            .deadline(taskDescription.deadlineTime)
                            .build();
            if(taskDescription.attributes == null) taskDescription.setAttributes(new Attributes());

            // lets take care of some backwards compatibility to put all old properties in the new map
            reader = createJsonReader(json);
            JsonObject jsonObject = gson.fromJson(reader, JsonObject.class);
            reader.close();

            Map<String, Object> dataMap = gson.fromJson(jsonObject.get(DATA_MAP_SERIALIZED_NAME), new TypeToken<Map<String, Object>>(){}.getType());

            if( dataMap != null && dataMap.size() > 0 ) {
                taskDescription.attributes.getData().putAll(dataMap);
            }

            //if there is any follow up in the main task, parse the followups again from the json
            if(!taskDescription.getFollowups().isEmpty()) {
                taskDescription.getFollowups().clear();
                final JsonArray followUpArray = jsonObject.getAsJsonArray("followups");
                for (JsonElement element : followUpArray) {
                    taskDescription.addFollowup(parse(gson, gson.toJson(element)));
                }
            }

            return taskDescription;
        } catch (Exception e) {
            Logger.d(TAG, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // no need to log underlying exceptions because we expect them, this is just
                    // another fallback for if they actually throw an exception
                }
            }
        }
        return null;
    }

    /**
     * Attempts to alter the Json representation of the TaskInfo to remove minified fields
     * and replace them with their default values. A TaskInfo for the SSL Expiration Monitor
     * is replaced by the default one.
     * @return the recovered json, or null if nothing was recovered
     */
    public static String tryRecoverOldMinifiedFields(Gson gson, String taskJson){
        try{
            JsonObject taskInfoJsonObject = JsonParser.parseString(taskJson).getAsJsonObject();

            boolean retryLogicMinified = false;
            if (taskInfoJsonObject.has("retryLogic")){
                Set<Map.Entry<String, JsonElement>> keyElements = taskInfoJsonObject.getAsJsonObject("retryLogic").entrySet();
                boolean minifiedFields = false;
                for(Map.Entry<String, JsonElement> entry : keyElements){
                    if (entry.getKey().length() == 1){
                        minifiedFields = true;
                        break;
                    }
                }
                if (minifiedFields){
                    Logger.d(TAG + "tryRecoverOldMinifiedFields: found minified fields in TaskRetryLogic, recovering");
                    retryLogicMinified = true;
                    taskInfoJsonObject.remove("retryLogic");
                    taskInfoJsonObject.add("retryLogic", gson.toJsonTree(new TaskRetryLogic.Builder().build(), TaskRetryLogic.class));
                }
            }

            boolean attributesRecovered = false;
            if (taskInfoJsonObject.has("attributes")) {
                JsonObject attributesJson = taskInfoJsonObject.getAsJsonObject("attributes");
                List<Map.Entry<String, JsonElement>> keyElements = new ArrayList<>(attributesJson.entrySet());
                if (keyElements.size() == 1){
                    String propertyName = keyElements.get(0).getKey();
                    if (propertyName.length() == 1){
                        Logger.d(TAG + "tryRecoverOldMinifiedFields: found minified fields in Attributes, recovering");
                        attributesRecovered = true;
                        JsonElement dataJson = attributesJson.remove(propertyName); //Rename the minified field to the proper field
                        attributesJson.add(DATA_MAP_SERIALIZED_NAME, dataJson);
                        taskInfoJsonObject.remove("attributes");
                        taskInfoJsonObject.add("attributes", attributesJson);
                    }
                }
            }
            if(retryLogicMinified || attributesRecovered){
                Logger.d(TAG + "tryRecoverOldMinifiedFields: found minified fields in TaskRetryLogic = "
                        + retryLogicMinified + ", found minified fields in Attributes = "
                        + attributesRecovered);
                // 900010 is the id of the SSL Expiration Monitor task
                if (taskInfoJsonObject.has("id") && taskInfoJsonObject.get("id").getAsInt() == 900010){
                    Logger.d(TAG + "tryRecoverOldMinifiedFields: migrated TaskInfo is for a " +
                            "SSLExpirationMonitorTaskWorker, replacing with default SSL Expiration Monitor TaskInfo");
                    return gson.toJson(TaskInfo.createSSLExpirationMonitorTaskInfo());
                }
                else {
                    return taskInfoJsonObject.toString();
                }
            }
        }
        catch (Exception e){
            Logger.d(TAG + "tryRecoverOldMinifiedFields: Error trying to recover corrupt task info", e);
        }
        return null;
    }

    /**
     * Action associated with this task info
     * @return action value
     */
    public String getAction() {
        return action;
    }

    /**
     * Class name that identifies the worker
     * @return work canonical class name
     */
    public String getActionClassName() {
        final String migrateTaskWorker = new TaskMigrationHelper().getMigrationClassForClass(actionClassName);
        actionClassName = migrateTaskWorker;
        return actionClassName;
    }

    /**
     * Getter for attributes
     * @return attributes object
     */
    public Attributes getAttributes() {
        return attributes;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return attributes.getBoolean(key, defValue);
    }

    /**
     * Get data class name (obsolete)
     * @return class name
     */
    public String getDataClassName() {
        dataClassName = new TaskMigrationHelper().getMigrationClassForClass(dataClassName);
        return dataClassName;
    }

    /**
     * Get the deadline, which is the timestamp of the moment in the future when the
     * task is no longer needed and should be dismissed.
     * @return deadline
     */
    public long getDeadlineTime() {
        return retryLogic.getDeadline();
    }

    public double getDouble(String key, double defValue) {
        return attributes.getDouble(key, defValue);
    }

    /**
     * Fetch a list of the follow ups to run.
     * @return followups
     * @deprecated
     */
    @Deprecated
    public List<TaskInfo> getFollowups() {
        return followups != null ? followups : new ArrayList<TaskInfo>();
    }

    /**
     * ID of the task
     * @return id of the task
     */
    public int getId() {
        return id;
    }

    /**
     * Getter for the initial Delay.
     * @return initial delay, {@link #EMPTY_INITIAL_DELAY} if not set.
     */
    public long getInitialDelay() {
        return initialDelay;
    }

    /**
     * Get the time stamp of when this TaskInfo was initialized
     * @return time stamp of initialization
     */
    public long getInitializedTime() {
        return initializedTime;
    }

    public int getInt(String key, int defValue) {
        return attributes.getInt(key, defValue);
    }

    public long getLong(String key, long defaultValue) {
        return attributes.getLong(key, defaultValue);
    }

    public Object getObject(String key, Object defaultValue) {
        return attributes.getObject(key, defaultValue);
    }

    /**
     * Current priority of the task
     * @return task priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Getter for repeat interval, or how often the worker is repeated.
     * @return Interval in ms, 0 if this is not a repeated task.
     */
    public long getRepeatInterval() {
        if (repeatInterval == 0) {
            repeatInterval = attributes.getLong("keyRepeatInterval", 0L);
        }
        return repeatInterval;
    }

    /**
     * Fetch the retry logic object
     * @return retry logic object
     */
    public TaskRetryLogic getRetryLogic() {
        return retryLogic;
    }

    /**
     * Fetch the source of this task
     * @return source
     */
    public Source getSource() {
        return attributes.getSource();
    }

    /**
     * Fetch the value of the key as String
     * @param key key to query
     * @param defValue default value of the key
     * @return value stored in the key
     */
    public String getString(String key, String defValue) {
        return attributes.getString(key, defValue);
    }

    /**
     * Get time of the event in UTC time
     * @return time of event in UTC time
     */
    public long getTime() {
        if (time == 0) {
            time = attributes.getLong("keyTime", 0L);
        }
        return time;
    }

    /**
     * Check if the TaskInfo was explicitly dismissed (not due to a prereq failing)
     * @return true if explicitly dismissed
     */
    public boolean isExplicitlyDismissed() {
        return explicitlyDismissed;
    }

    /**
     * Create a new instance of the Action Worker class.
     * @return new instance of a worker class
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public TaskWorker newActionInstance() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return (TaskWorker) new TaskMigrationHelper().getClassForName(actionClassName).newInstance();
    }

    public void put(String key, Object data) {
        attributes.put(key, data);
    }

    public void putBoolean(String key, boolean data) {
        attributes.put(key, data);
    }

    public void putDouble(String key, double data) {
        attributes.putDouble(key, data);
    }

    public void putInt(String key, int data) {
        attributes.putInt(key, data);
    }

    public void putLong(String key, long data) {
        attributes.putLong(key, data);
    }

    public void putString(String key, String data) {
        attributes.putString(key, data);
    }

    /**
     * Set action
     * @param action
     */
    public void setAction(String action) {
        this.action = action;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public void setDelay(long delay) {
        if (delay != EMPTY_INITIAL_DELAY && delay < 0) {
            throw new IllegalArgumentException("Delays value cannot be negative: " + delay);
        }

        initialDelay = delay;
        time = System.currentTimeMillis() + delay;
    }

    /**
     * Set if this TaskInfo was explicitly dismissed by the Constraint user, not due to a prereq
     * @param dismissed true if explicitly dismissed
     */
    public void setExplicitlyDismissed(boolean dismissed) {
        explicitlyDismissed = dismissed;
    }

    /**
     * Set priority
     * @param priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Set the repeat interval. Cannot be combined with followups.
     * NOTE: Setting this time to zero will disable this functionality.
     * @param time Interval in milliseconds. 0 for non repeat. Must not be negative
     */
    public void setRepeatInterval(long time){
        if(time < 0){
            throw new IllegalArgumentException(TAG + "setRepeatInterval: Interval cannot be less than 0");
        }
        else if(time == 0){
            repeatInterval = time;
            Logger.d(TAG + "setRepeatInterval: We are removing the repeat interval if it exists.");
            return;
        }
        // Else it's greater than zero:
        if(followups.size() > 0){
            throw new IllegalStateException(TAG + "setRepeatInterval: Followups feature cannot be used at the same time with Repeat");
        }
        repeatInterval = time;
    }

    public void setRetryLogic(TaskRetryLogic retryLogic) {
        this.retryLogic = retryLogic;
    }

    /**
     * Set source
     * @param value
     */
    public void setSource(Source value) {
        attributes.setSource(value);
    }

    /**
     * Set the time of the task.
     *
     * @param time
     * @deprecated
     */
    @Deprecated
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Generate a json out of the TaskInfo object
     * @return json with the class info
     */
    public String taskInfoToJsonString() {
        String jsonString = "";
        JsonWriter jsonWriter = null;
        try{
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            jsonWriter = new JsonWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            final Gson gson = new Gson();
            gson.toJson(this, getClass(), jsonWriter);
            jsonWriter.close();
            jsonString = outputStream.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e){
            Logger.e(TAG, e);
        }
        finally{
            if(jsonWriter != null) {
                try {
                    jsonWriter.close();
                } catch (Exception e) {
                    // No big deal, the real exception has already been logged
                }
            }
        }
        return jsonString;
    }

    /**
     * Class used to create a Task
     */
    public static class Builder{
        private static final int DEFAULT_ID = -7892;

        private int id = DEFAULT_ID;
        private String taskManagerQueue;
        private String taskWorkerClassName;
        private TaskRetryLogic taskRetryLogic;
        private Attributes attributes = new Attributes();
        private Long delay; //Can not be long as null will create exception or worst a wrong value
        private boolean useUniqueId = false;

        /**
         * instantiate a TaskInfo object with this builders properties
         * @return the TaskInfo
         * @throws MissingTaskIdException the taskId was not provided AND useUniqueId was not set to true
         * @throws MissingTaskManagerQueueNameException
         * @throws MissingTaskRetryLogicException
         * @throws MissingTaskWorkerClassnameException
         * @throws RuntimeClassNotFoundException
         */
        public TaskInfo build(){
            if(taskManagerQueue == null){
                throw new MissingTaskManagerQueueNameException("You must provide a non null TaskManager queue.");
            }
            if(id == DEFAULT_ID && !useUniqueId){
                throw new MissingTaskIdException("An id was not provided, and the builder is configured to not generate a unique id.");
            }
            if(taskRetryLogic == null){
                throw new MissingTaskRetryLogicException("You must provide a non null TaskRetryLogic.");
            }
            if(taskWorkerClassName == null){
                throw new MissingTaskWorkerClassnameException("You must provide a non null TaskWorker class.");
            }

            int taskId = useUniqueId ? TaskManager.getInstance(taskManagerQueue).getUniqueId() : id;
            try {
                final String migrationClass = new TaskMigrationHelper().getMigrationClassForClass(taskWorkerClassName);
                TaskInfo taskInfo = new TaskInfo(taskId, Class.forName(migrationClass), taskRetryLogic);
                taskInfo.setAttributes(attributes);
                if(delay != null){
                    taskInfo.setDelay(delay);
                }
                return taskInfo;
            }
            catch (ClassNotFoundException e){
                Logger.d(TAG + e.getMessage(), e);
                throw new RuntimeClassNotFoundException(e);
            }
        }

        public Attributes getAttributes(){
            return attributes;
        }
        public String getTaskManagerQueue(){return taskManagerQueue;}
        public Builder setAttributes(Attributes attributes){
            this.attributes = attributes;
            return this;
        }
        public Builder setDelay(Long delay){
            this.delay = delay;
            return this;
        }
        public Builder setId(int id){
            this.id = id;
            return this;
        }
        public Builder setTaskManagerQueue(String taskManagerQueue){
            this.taskManagerQueue = taskManagerQueue;
            return this;
        }
        public Builder setTaskRetryLogic(TaskRetryLogic taskRetryLogic){
            this.taskRetryLogic = taskRetryLogic;
            return this;
        }

        /**
         * Sets the required TaskWorker class to use by the Builder
         * @param taskWorkerClass class of the TaskWorker which will be executed
         * @return the builder
         */
        public Builder setTaskWorkerClassname(Class taskWorkerClass){
            return setTaskWorkerClassname(taskWorkerClass.getName());
        }

        public Builder setTaskWorkerClassname(String taskWorkerName){
            this.taskWorkerClassName = taskWorkerName;
            return this;
        }

        /**
         * Configures this TaskInfo.Builder to use an ID generated by the managers unique ID service.
         * @return this Builder, allowing you to continue chaining
         */
        public Builder useUniqueId(){
            useUniqueId = true;
            return this;
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "id=" + id +
                    ", taskManagerQueue='" + taskManagerQueue + '\'' +
                    ", taskWorkerClassName='" + taskWorkerClassName + '\'' +
                    ", taskRetryLogic=" + taskRetryLogic +
                    ", attributes=" + attributes +
                    ", useUniqueId=" + useUniqueId +
                    '}';
        }
    }
}
