package app.model;

/**
 * A server of a CountryModel; nothing reads its fields yet.
 */
public class ServerModel {
}
