/*
 * Declares the bridge's REST endpoints for Retrofit. HueClient builds the implementation, so
 * request bodies and results pass through its Gson settings, and the Observable variants run on
 * the io scheduler. Every path except getBridgeConfiguration puts the username right after /api,
 * so a user must be known before those calls. Collection reads return maps keyed by the bridge's
 * resource ids, and most writes return a list of HueParameterResponse. Some endpoints exist in
 * both a Call form, which the caller runs with execute or enqueue, and an Observable form, which
 * runs when subscribed.
 */
package philips.hue.api;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import philips.hue.model.BridgeConfiguration;
import philips.hue.model.DeleteGroupResponse;
import philips.hue.model.Group;
import philips.hue.model.LightAction;
import philips.hue.model.LightState;
import philips.hue.model.Light;
import philips.hue.model.Rule;
import philips.hue.model.Scene;
import philips.hue.model.Schedule;
import philips.hue.model.Sensor;
import philips.hue.request.CreateGroupRequest;
import philips.hue.request.NewLightRequest;
import philips.hue.request.UpdateGroupRequest;
import philips.hue.request.UpdateLightNameRequest;
import philips.hue.response.HueParameterResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Interface to the bridge
 */
public interface HueApi {

  /**
   * The map keys are the group ids; the Group values carry no id of their own unless the caller
   * sets one.
   */
  @GET("/api/{username}/groups") Observable<Map<String, Group>> getGroups(
      @Path("username") String username
  );
  /**
   * Same endpoint as getGroup, but as a Call the request runs only when the caller executes or
   * enqueues it.
   */
  @GET("/api/{username}/groups/{id}") Call<Group> getGroupCall(
      @Path("username") String username,
      @Path("id") String id
  );

  /**
   * The body is serialized with lower_case_with_underscores field names, and fields marked
   * GuardedBy are left out.
   */
  @POST("/api/{username}/groups") Call<List<HueParameterResponse>> createGroup(
      @Path("username") String username,
      @Body CreateGroupRequest request
  );

  /**
   * Writes the group's own attributes; the group's lights are changed through setGroupAction
   * instead.
   */
  @PUT("/api/{username}/groups/{id}") Observable<List<HueParameterResponse>> updateGroup(
      @Path("username") String username,
      @Path("id") String id,
      @Body UpdateGroupRequest request
  );

  /**
   * Deletion results are parsed as DeleteGroupResponse rather than HueParameterResponse.
   */
  @DELETE("/api/{username}/groups/{id}") Call<List<DeleteGroupResponse>> deleteGroup(
      @Path("username") String username,
      @Path("id") String id
  );

  @GET("/api/{username}/scenes")  Observable<Map<String, Scene>> getScenes(
      @Path("username") String username
  );

  @GET("/api/{username}/scenes/{id}") Observable<Scene> getScene(
      @Path("username") String username,
      @Path("id") String id
  );

  @POST("/api/{username}/scenes") Observable<List<HueParameterResponse>> createScene(
      @Path("username") String username,
      @Body Scene scene
  );

  @PUT("/api/{username}/scenes/{id}") Observable<List<HueParameterResponse>>updateScene(
      @Path("username") String username,
      @Path("id") String id,
      @Body Scene scene
  );

  @DELETE("/api/{username}/scenes/{id}") Observable<List<HueParameterResponse>> deleteScene(
      @Path("username") String username,
      @Path("id") String id
  );

  /**
   * Sends one LightAction to the group's action resource, so it applies to every light in the
   * group at once.
   */
  @PUT("/api/{username}/groups/{id}/action") Observable<List<HueParameterResponse>> setGroupAction(
      @Path("username") String username,
      @Path("id") String id,
      @Body LightAction action
  );

  /**
   * Changes the stored state of a single light inside a scene, leaving the scene's other lights
   * untouched.
   */
  @PUT("/api/{username}/scenes/{sceneId}/lightstates/{lightId}") Observable<List<HueParameterResponse>> updateSceneLightState(
      @Path("username") String username,
      @Path("sceneId") String sceneId,
      @Path("lightId") String lightId,
      @Body LightState lightState
  );

  @GET("/api/{username}/sensors") Observable<Map<String, Sensor>> getSensors(@Path("username") String username);

  @POST("/api/{username}/sensors") Observable<List<HueParameterResponse>> createSensor(@Path("username") String username,
      @Body Sensor sensor);

  @DELETE("/api/{username}/sensors/{id}") Observable<List<HueParameterResponse>> deleteSensor(
      @Path("username") String username,
      @Path("id") String id
  );

  @GET("/api/{username}/rules") Observable<Map<String, Rule>> getRules(
      @Path("username") String username
  );

  @POST("/api/{username}/rules") Observable<List<HueParameterResponse>> createRule(@Path("username") String username,
      @Body Rule rule);

  @PUT("/api/{username}/rules/{id}") Observable<List<HueParameterResponse>>updateRule(@Path("username") String username,
      @Path("id") String id,
      @Body Rule rule);

  @DELETE("/api/{username}/rules/{id}") Observable<List<HueParameterResponse>> deleteRule(
      @Path("username") String username,
      @Path("id") String id);

  @GET("/api/{username}/schedules") Observable<Map<String, Schedule>> getSchedules(@Path("username") String username);

  @POST("/api/{username}/schedules") Observable<List<HueParameterResponse>> createSchedule(@Path("username") String username,
      @Body Schedule schedule);

  @PUT("/api/{username}/schedules/{id}") Observable<List<HueParameterResponse>> updateSchedule(@Path("username") String username,
      @Path("id") String id,
      @Body Schedule schedule);

  @DELETE("/api/{username}/schedules/{id}") Observable<List<HueParameterResponse>> deleteSchedule(@Path("username") String username,
      @Path("id") String id);


  /**
   * Results come back as an untyped map whose values stay as Gson's generic objects.
   */
  @GET("/api/{username}/lights/new") Call<Map<String, Object>> getNewLights(@Path("username") String username);

  @POST("/api/{username}/lights") Observable<List<HueParameterResponse>> addNewLights(@Path("username") String username,
      @Body NewLightRequest request);

  /**
   * Call twin of getLights below, for callers that need a blocking or enqueued request rather than
   * a stream.
   */
  @GET("/api/{username}/lights")  Call<Map<String, Light>> getLightsCall(@Path("username") String username);
  @GET("/api/{username}/lights")  Observable<Map<String, Light>> getLights(@Path("username") String username);
  @GET("/api/{username}/lights/{id}") Observable<Light> getLight(
      @Path("username") String username,
      @Path("id") String id
  );

  /**
   * Puts a name body on the light resource itself, while state changes go to its state
   * sub-resource via setLightState.
   */
  @PUT("/api/{username}/lights/{id}") Call<List<HueParameterResponse>> renameLight(
      @Path("username") String username,
      @Path("id") String id,
      @Body UpdateLightNameRequest request
  );

  /**
   * BridgeConnectionChecker polls this with id "0" only to test whether the bridge answers.
   */
  @GET("/api/{username}/groups/{id}") Observable<Group> getGroup(
      @Path("username") String username,
      @Path("id") String id
  );

  @DELETE("/api/{username}/lights/{id}") Call<List<DeleteGroupResponse>> deleteLight(
      @Path("username") String username,
      @Path("id") String id
  );

  @PUT("api/{username}/lights/{id}/state")    Observable<List<HueParameterResponse>> setLightState(
      @Path("username") String username,
      @Path("id") String id,
      @Body LightState state
  );

  /**
   * Has no username segment, so it can be called before any user is known.
   */
  @GET("/api/config") Observable<BridgeConfiguration> getBridgeConfiguration();

  /**
   * Uses a Call, so the update is sent only when the caller executes or enqueues it.
   */
  @PUT("/api/{username}/config") Call<List<HueParameterResponse>> updateBridgeConfiguration(
      @Path("username") String username,
      @Body BridgeConfiguration bridgeConfiguration);
}
