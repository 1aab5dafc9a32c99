package net.quarora.ai.reqt;

/** Request body of an AI platform call that this app posts through AiManagerPost only. */
public class FacePersonCardRequest {
}
