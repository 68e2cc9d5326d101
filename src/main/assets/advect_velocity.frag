// Velocity (texels a second) carries itself along for `amount` seconds.
#include "encoding.glsl"
uniform sampler2D uTexture0;
uniform vec2 radx0;
uniform float amount;
varying vec2 vTexCoord;

void main()
{
	vec2 velocity = decodeVector(texture2D(uTexture0, vTexCoord));
	vec2 from = vTexCoord - amount * velocity * radx0;
	gl_FragColor = encodeVector(decodeVector(texture2D(uTexture0, from)));
}
