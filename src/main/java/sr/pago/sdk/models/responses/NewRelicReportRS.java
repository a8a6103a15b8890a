package sr.pago.sdk.models.responses;

/**
 * The collector's answer to an accepted event; nothing in it is read.
 */
public class NewRelicReportRS {
}
