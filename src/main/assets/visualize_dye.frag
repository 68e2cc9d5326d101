// The dye (uTexture1) with a faint tint of the velocity view (uTexture0).
precision mediump float;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
varying vec2 vTexCoord;

void main()
{
	vec3 flow = texture2D(uTexture0, vTexCoord).rgb;
	vec3 dye = texture2D(uTexture1, vTexCoord).rgb;
	gl_FragColor = vec4(mix(dye, flow, 0.2), 1.0);
}
