// The dye (uTexture1, plain colour) is carried along the velocity (uTexture0) for `amount` seconds.
#include "encoding.glsl"
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform vec2 radx0;
uniform float amount;
varying vec2 vTexCoord;

void main()
{
	vec2 velocity = decodeVector(texture2D(uTexture0, vTexCoord));
	gl_FragColor = texture2D(uTexture1, vTexCoord - amount * velocity * radx0);
}
